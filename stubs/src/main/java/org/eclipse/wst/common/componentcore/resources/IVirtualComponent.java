/*
 * Stand-in for Web Tools' module core: a project's module.
 */
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IProject;

/**
 * Declares only a few of the library interface's methods.
 */
public interface IVirtualComponent
{
    IProject getProject();

    /** The module's deploy name. */
    String getName();

    /** The module's deploy root ("/"). */
    IVirtualFolder getRootFolder();

    /** The modules this one depends on. */
    IVirtualReference[] getReferences();

    /** The modules of the workspace that reference this one. */
    IVirtualComponent[] getReferencingComponents();

    /** Adds the references this module does not have yet. */
    void addReferences(IVirtualReference[] references);
}
