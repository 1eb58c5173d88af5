/*
 * Stand-in for Web Tools' module core (not served by any registry here): only the members that
 * the plug-in calls. The state lives in each project's component file.
 */
package org.eclipse.wst.common.componentcore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.common.componentcore.internal.VirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

public class ComponentCore
{
    /**
     * The module of an accessible project; null for a closed or missing one.
     */
    public static IVirtualComponent createComponent(IProject project)
    {
        return VirtualComponent.create(project);
    }

    /**
     * A reference from one module to another, deployed under runtimePath of the first.
     */
    public static IVirtualReference createReference(IVirtualComponent from, IVirtualComponent to, IPath runtimePath)
    {
        // The from module is ignored here; the library's reference records it as its enclosing
        // component.
        return new VirtualComponent.Reference(to, runtimePath);
    }
}
