/*
 * Reads and extends a Java project's raw build path: one method collects its source folder paths,
 * and the other appends a source entry when no entry of any kind has that path yet. The reader
 * logs a failure to the plug-in's log instead of throwing it.
 */
package com.bea.workshop.common.util.jdt;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public final class JavaUtil
{
    private JavaUtil()
    {
    }

    /**
     * The full paths of the project's Java source folders, in build path order. Empty for a
     * project that is not a Java project.
     */
    public static List<IPath> getFullSourcePaths(IProject project)
    {
        List<IPath> sourcePaths = new ArrayList<IPath>();
        IJavaProject javaProject = JavaCore.create(project);
        if (javaProject != null && javaProject.exists())
        {
            try
            {
                // Raw entries are read unresolved, so container and variable entries are passed
                // over; a failure here is logged and leaves the list empty.
                for (IClasspathEntry entry : javaProject.getRawClasspath())
                {
                    if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE)
                    {
                        sourcePaths.add(entry.getPath());
                    }
                }
            }
            catch (JavaModelException jme)
            {
                LoggingService.logException(WebProjectCorePlugin.getDefault(), jme);
            }
        }
        return sourcePaths;
    }

    /**
     * Adds a source entry for the full path to the build path, unless an entry for it is there.
     */
    public static void ensureClassPathEntry(IJavaProject javaProject, IPath fullPath) throws JavaModelException
    {
        IClasspathEntry[] entries = javaProject.getRawClasspath();
        for (IClasspathEntry entry : entries)
        {
            // An entry of any kind with an equal path counts, not only source entries.
            if (entry.getPath().equals(fullPath))
            {
                return;
            }
        }
        // Appends at the end: a build path of two entries becomes three, with the new source entry
        // at index 2.
        IClasspathEntry[] newEntries = Arrays.copyOf(entries, entries.length + 1);
        newEntries[entries.length] = JavaCore.newSourceEntry(fullPath);
        javaProject.setRawClasspath(newEntries, null);
    }
}
