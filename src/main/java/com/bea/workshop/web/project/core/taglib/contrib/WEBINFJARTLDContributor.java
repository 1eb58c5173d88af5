package com.bea.workshop.web.project.core.taglib.contrib;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;
import com.bea.workshop.web.project.core.taglib.model.ITaglib;
import com.bea.workshop.web.project.core.util.IWebProjectDelta;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectDeltaAdapter;
import com.bea.workshop.web.project.core.util.WebProjectManager;
import com.bea.workshop.web.project.core.util.contrib.AbstractWEBINFLibListener;
import com.bea.workshop.web.project.core.util.taglib.TaglibModelFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Contributes JAR tlds in the WEB-INF folder.
 * 
 * It has the following responsibilities:
 * - ensure rebuild of content when a WEB-INF/lib listener event occurs
 * 
 * 
 */
public class WEBINFJARTLDContributor extends AbstractWEBINFLibListener
{
    private static final String JAR_EXTENSION = "jar";

    public WEBINFJARTLDContributor(String name, String id, int priority, WebProjectManager webProjectManager)
    {
        super(name, id, priority, webProjectManager);
    }

    /**
     * The delta from the refresh is discarded; at startup only the taglibs it stores matter.
     */
    public void getInitialContributions(IPath resourcePath)
    {
        getUpdatedContributions(resourcePath);
    }

    /**
     * Rescans every JAR in the project's WEB-INF/lib, not only the changed file, and replaces this
     * contributor's taglibs with the result. Returns null when the project, its web project or its
     * WEB-INF path cannot be resolved.
     */
    public IWebProjectDelta getUpdatedContributions(IPath resourcePath)
    {
        assert resourcePath != null;

        // get the project in which the JAR appeared
        IWebProjectDelta delta = null;
        IProject project = WebProject.getResourceProject(resourcePath);
        if (project != null)
        {
            LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "REFRESHING WEB-INF JARs FOR PROJECT <"
                    + project.getName() + "> AND PATH: " + resourcePath.toString());

            // refresh container's JAR tag libs
            WebProject webProject = WebProjectManager.getWebProject(project);
            if (webProject != null)
            {
                IPath path = webProject.getWEBINFPath();                
                if (path != null)
                {
                    IPath webInfLibPath = path.append("lib");
                    // False limits the scan to JARs directly in lib; JARs in nested folders are
                    // not read.
                    List<ITaglib> taglibs = refreshContainerJARTagLibs(webInfLibPath, project, false);
                    webProject.refreshContributorTaglibs(this, taglibs);
                    delta = new WebProjectDeltaAdapter(project, IWebProjectDelta.TAGLIBS_UPDATED);
                }
                else
                {
                    LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "THE PROJECT (" + project.getName()
                            + ") DOES NOT SEEM TO HAVE A WEB-INF FOLDER");
                }
            }
            else
            {
                LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "THE PROJECT (" + project.getName()
                        + ") IS NOT A WEB PROJECT");
            }

        }
        else
        {
            LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "COULD NOT REFRESH PROJECT WEB-INF JARs FOR DELTA:" + resourcePath);
        }

        return delta;
    }

    public Collection<IResourceDelta> getApplicableDeltas(Collection<IResourceDelta> leafDeltas)
    {
        // NB: one must be careful with deltas for JAR files since
        // there are lots of them (eg., when entering a dir, 'lib' and
        // JAR files in it will be appended,
        // one gets a CHANGED for 'lib' containing an ADDED for each JAR in it).
        // So to keep things simple and to avoid duplicating work,
        // ensure that the deltas are unique per PROJECT.

        // iterate over all the deltas, collecting only those that apply
        ArrayList<IResourceDelta> applicableDeltas = new ArrayList<IResourceDelta>(leafDeltas.size());
        // Keyed by project name; for example, /MyWeb/WebContent/WEB-INF/lib/a.jar gives MyWeb.
        // Later deltas of the same project are dropped. One per project is enough because the
        // refresh rescans the whole lib folder.
        HashSet<String> projects = new HashSet<String>(leafDeltas.size());
        for (IResourceDelta nextDelta : leafDeltas)
        {
            // (1) does the resource exist in WEB-INF as a JAR file
            if (isJARFile(nextDelta) && isContainerWEBINFLib(nextDelta))
            {
                // has NOT the project already been added to
                // the contributions
                IPath fullPath = nextDelta.getFullPath();
                String projectName = fullPath.segment(0);
                if (!projects.contains(projectName))
                {
                    projects.add(projectName);

                    // add the delta
                    applicableDeltas.add(nextDelta);
                }
            }
        }

        return applicableDeltas;
    }

    private boolean isJARFile(IResourceDelta delta)
    {
        boolean isJARFile = false;

        // does the resource exist
        if (isTypeFile(delta))
        {
            // is this resource a JAR file
            IResource resource = delta.getResource();
            isJARFile = JAR_EXTENSION.equals(resource.getFileExtension());
        }

        return isJARFile;
    }

    private List<ITaglib> refreshContainerJARTagLibs(IPath rootPath, IProject project, boolean recurseSubFolders)
    {
        assert project != null;
        assert rootPath != null;

        // A missing lib folder yields the immutable empty list rather than an error.
        List<ITaglib> taglibs = Collections.emptyList();

        // get all resources from a root container
        IResource resource = project.findMember(rootPath);
        if (resource != null)
        {
            // This check is an assertion only. With assertions off, a file at this path fails the
            // cast below with ClassCastException.
            assert resource.getType() == IResource.FOLDER;
            taglibs = refreshContainerJARTagLibs((IFolder) resource, recurseSubFolders);
        }
        else
        {
            LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "The project (" + project.getName()
                    + ") could not find the folder: " + rootPath);
        }

        return taglibs;
    }

    private List<ITaglib> refreshContainerJARTagLibs(IContainer rootPath, boolean recurseSubFolders)
    {
        assert rootPath != null;

        // Maps the workspace folder to its file-system location so the JARs can be opened with
        // java.io.
        File systemFile = FileBuffers.getSystemFileAtLocation(rootPath.getLocation());
        return refreshContainerJARTagLibs(systemFile, recurseSubFolders);
    }

    /**
     * Refreshes the TLDs of JAR files within a root folder.
     * 
     * @param rootPath - the root path folder for the container
     * @param recurseSubFolders
     * @return a list of Taglibs associated with this container
     */
    protected List<ITaglib> refreshContainerJARTagLibs(File rootPath, boolean recurseSubFolders)
    {
        assert rootPath != null;

        LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "Refreshing container JAR TLDs in: " + rootPath);

        List<ITaglib> returnLibs = new ArrayList<ITaglib>();
        // listFiles returns null when the path is not a directory or cannot be read, and the
        // result is then empty.
        File[] rootPathMembers = rootPath.listFiles();
        if (rootPathMembers != null)
        {
            for (File nextResource : rootPathMembers)
            {
                // is this resource a file or a folder?
                if (nextResource.isFile())
                {
                    // is the file extension one in the set?
                    String resourceExtension = getExtension(nextResource);
                    // The extension is compared ignoring case, so A.JAR is scanned too.
                    if (null != resourceExtension && resourceExtension.equalsIgnoreCase(JAR_EXTENSION))
                    {
                        returnLibs.addAll(refreshJARFile(nextResource));
                    }
                }
                else if (recurseSubFolders)
                {
                    if (nextResource.isDirectory())
                    {
                        // recursively go into nested folders
                        returnLibs.addAll(refreshContainerJARTagLibs(nextResource, recurseSubFolders));
                    }
                }
            }
        }

        // return the collection of taglib files
        return returnLibs;
    }

    /**
     * Refresh TLDs within JAR file.
     * 
     * @param inputJARFile
     * @return a list of Taglibs found in the META-INF entries of the JAR file
     */
    private List<ITaglib> refreshJARFile(File inputJARFile)
    {
        assert inputJARFile != null;
        assert JAR_EXTENSION.equals(getExtension(inputJARFile)) : "Trying to parse a JAR file with extension --> "
                + getExtension(inputJARFile);

        LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "Refreshing JAR: " + inputJARFile.getAbsolutePath());

        // create the return collection of JAR entries in the JAR file
        List<ITaglib> returnLibs = new ArrayList<ITaglib>();

        // open the JAR file for reading
        try
        {
            // If the JAR cannot be opened or read, the IOException is logged at debug level only.
            // The taglibs collected so far are returned, and the list is empty when opening fails.
            JarFile jarFile = new JarFile(inputJARFile);
            try
            {
                // iterate over all the JAR entries in the file
                Enumeration<JarEntry> entries = jarFile.entries();
                while (entries.hasMoreElements())
                {
                    JarEntry nextEntry = entries.nextElement();
                    // skip directories
                    if (!nextEntry.isDirectory())
                    {
                        // locate the META-INF directory segment by segment.
                        Path path = new Path(nextEntry.getName());
                        String firstSegment = path.segment(0);
                        if ("META-INF".equalsIgnoreCase(firstSegment))
                        {
                            String extension = path.getFileExtension();
                            if (extension != null && extension.equals("tld"))
                            {
                                // A null result is skipped, and the remaining entries are still
                                // scanned.
                                ITaglib taglib = refreshTLDJAREntry(jarFile, nextEntry);
                                if (taglib != null)
                                {
                                    returnLibs.add(taglib);
                                }
                            }
                        }
                    }
                }
            }
            finally
            {
                // always close the JAR file
                jarFile.close();
            }
        }
        catch (IOException ioe)
        {
            LoggingService.logDebug(WebProjectCorePlugin.getDefault(), ioe.getMessage());
        }

        return returnLibs;
    }

    /**
     * Creates the taglib for a TLD entry of a JAR file.
     * 
     * @param parentJARFile -
     *            the parent JAR File containing the JAR Entry
     * @param entry -
     *            the TLD JAR Entry
     */
    private ITaglib refreshTLDJAREntry(JarFile parentJARFile, JarEntry entry)
    {
        assert parentJARFile != null;
        assert entry != null;

        LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "Refreshing JAR TLDs entry: " + parentJARFile.getName() + "$"
                + entry.getName());
        return TaglibModelFactory.makeTaglib(parentJARFile, entry);
    }
}
