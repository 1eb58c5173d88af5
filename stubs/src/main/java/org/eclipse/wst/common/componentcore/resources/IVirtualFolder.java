/*
 * Stand-in for Web Tools' module core: a folder of a module's deployed layout.
 */
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IVirtualFolder
{
    /** The folder at path, relative to this one. */
    IVirtualFolder getFolder(String path);

    /** Maps the project folder at projectRelativePath into this deployed folder. */
    void createLink(IPath projectRelativePath, int updateFlags, IProgressMonitor monitor);
}
