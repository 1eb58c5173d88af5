/*
 * Creates workspace folders on demand, recursing up toward the project before creating anything.
 */
package com.bea.workshop.common.util.fileio;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public final class FolderUtil
{
    private FolderUtil()
    {
    }

    /**
     * Creates the folder of the project, with each missing parent folder. A folder that exists is
     * left as it is.
     */
    public static void createFolder(IProject project, IFolder folder) throws CoreException
    {
        // For a folder at a/b/c the parent path is a/b; the recursion ends at a folder directly
        // under the project, whose parent path is empty, so folders are created top down.
        IPath parentPath = folder.getProjectRelativePath().removeLastSegments(1);
        if (!parentPath.isEmpty())
        {
            createFolder(project, project.getFolder(parentPath));
        }
        if (!folder.exists())
        {
            folder.create(true, true, null);
        }
    }
}
