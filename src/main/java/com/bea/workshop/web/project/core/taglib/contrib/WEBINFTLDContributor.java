/*
 * Scans a web project's WEB-INF folder for tag library descriptor files, builds a taglib model for
 * each one, and registers the list with the project's WebProject as this contributor's taglibs.
 * getApplicableDeltas reduces a batch of resource changes to at most one TLD change per project.
 * getUpdatedContributions then rescans the whole WEB-INF tree of the project owning that path.
 * refreshContainerTagLibs walks folders recursively and rewrites each file's path relative to the
 * web content root before refreshTLDFile builds the model. A missing project, web project, WEB-INF
 * path or folder is logged at debug level and yields a null delta rather than an exception.
 */
package com.bea.workshop.web.project.core.taglib.contrib;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;
import com.bea.workshop.web.project.core.taglib.model.ITaglib;
import com.bea.workshop.web.project.core.util.IWebProjectDelta;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectDeltaAdapter;
import com.bea.workshop.web.project.core.util.WebProjectManager;
import com.bea.workshop.web.project.core.util.contrib.AbstractWEBINFListener;
import com.bea.workshop.web.project.core.util.taglib.TaglibModelFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Class that manages updating information regarding TLDs in a Project
 */
public class WEBINFTLDContributor extends AbstractWEBINFListener
{

    /**
     * Constructor for WEBINFTLDContributor.
     */
    public WEBINFTLDContributor (String name, String id, int priority, WebProjectManager webProjectManager)
    {
        super(name, id, priority, webProjectManager);

    }

    /**
     * isTLDFile compares this exactly, but folder scans ignore case, so a file ending in ".TLD" is
     * picked up by a rescan but does not trigger one.
     */
    private static final String TLD_EXTENSION = "tld";

    /**
     * Initial loading uses the same full rescan; the resulting delta is discarded.
     */
    public void getInitialContributions( IPath resourcePath )
    {
        getUpdatedContributions(resourcePath);
    }

    /**
     * Which file changed under WEB-INF does not matter, because every TLD in the project is
     * rescanned and the whole taglib list is replaced.
     */
    public IWebProjectDelta getUpdatedContributions( IPath resourcePath )
    {
        assert resourcePath != null;
        IWebProjectDelta delta = null;

        // determine project
        IProject project = WebProject.getResourceProject(resourcePath);
        if (project != null)
        {
            // refresh TLDs
            LoggingService.logDebug(
                WebProjectCorePlugin.getDefault(),
                "REFRESHING WEB-INF TLDs FOR PROJECT: " + project.getName());

            WebProject webProject = WebProjectManager.getWebProject(project);
            if (webProject != null)
            {
                IPath path = webProject.getWEBINFPath();
                if (path != null)
                {
                    // The WEB-INF path is resolved relative to the project, and the cast below
                    // requires the member to be a folder.
                    IResource webInfFolder = project.findMember(path);
                    if (webInfFolder != null && webInfFolder.exists())
                    {
                        // Dropping the last segment gives the web content root, so
                        // "WebContent/WEB-INF" yields "WebContent", which each TLD path is made
                        // relative to.
                        List<ITaglib> taglibs =
                            refreshContainerTagLibs(
                                path.removeLastSegments(1),
                                (IFolder) webInfFolder,
                                true);
                        // Replaces, rather than adds to, whatever taglibs this contributor
                        // registered before.
                        webProject.refreshContributorTaglibs(this, taglibs);
                        delta = new WebProjectDeltaAdapter(project, IWebProjectDelta.TAGLIBS_UPDATED);
                    }
                    else
                    {
                        LoggingService.logDebug(
                            WebProjectCorePlugin.getDefault(),
                            "THE PROJECT ("
                                + project.getName()
                                + ") DOES NOT SEEM TO HAVE A VALID WEB-INF FOLDER: "
                                + resourcePath);
                    }
                }
                else
                {
                    LoggingService.logDebug(
                        WebProjectCorePlugin.getDefault(),
                        "THE PROJECT ("
                            + project.getName()
                            + ") IS NOT A WEB PROJECT");
                }
            }
            else
            {
                LoggingService.logDebug(
                    WebProjectCorePlugin.getDefault(),
                    "THE PROJECT ("
                        + project.getName()
                        + ") DOES NOT SEEM TO HAVE A WEB MODULE WITH A WEB-INF FOLDER: "
                        + resourcePath);
            }
        }
        else
        {
            LoggingService.logDebug(
                WebProjectCorePlugin.getDefault(),
                "COULD NOT REFRESH PROJECT WEB-INF TLDs FOR DELTA:"
                    + resourcePath);
        }
        return delta;
    }

	/*
     * @see com.bea.workshop.web.project.core.util.contrib.AbstractWEBINFListener#getApplicableDeltas(Collection)
	 */
    public Collection<IResourceDelta> getApplicableDeltas(Collection<IResourceDelta> leafDeltas)
    {
        // Never holds more deltas than the input, since at most one per project is kept.
        ArrayList<IResourceDelta> applicableDeltas =
            new ArrayList<IResourceDelta>(leafDeltas.size());

        HashSet<String> projects = new HashSet<String>(leafDeltas.size());

        for (IResourceDelta nextDelta : leafDeltas)
        {
            // A delta is kept only if it is a file ending in "tld" whose container passes
            // isContainerWEBINF, and only if isFlagMarkers is false for it.
            if (isTLDFile(nextDelta)
                && isContainerWEBINF(nextDelta)
                && !isFlagMarkers(nextDelta))
            {
                IPath fullPath = nextDelta.getFullPath();
                // The first segment of a workspace full path is the project name; for example
                // "/Shop/WebContent/WEB-INF/c.tld" gives "Shop".
                String projectName = fullPath.segment(0);
                // Later TLD changes in the same project are dropped, because one rescan of that
                // project covers them all.
                if (projects.contains(projectName) == false)
                {
                    projects.add(projectName);
                    applicableDeltas.add(nextDelta);
                }
            }
        }

        return applicableDeltas;
    }

    private boolean isTLDFile(IResourceDelta delta)
    {
        boolean isTLDFile = false;
        if (isTypeFile(delta))
        {
            IResource resource = delta.getResource();

            // Calling equals on the constant keeps this false when the resource has no extension
            // and getFileExtension returns null.
            isTLDFile = TLD_EXTENSION.equals(resource.getFileExtension());
        }
        return isTLDFile;
    }

    /**
     * Method refreshContainerTagLibs.
     * @param webContentRootPath
     * @param rootPath
     * @param refreshSubDirectories
     * @return List<ITaglib>
     */
    private List<ITaglib> refreshContainerTagLibs( IPath webContentRootPath, IContainer rootPath,
            boolean refreshSubDirectories)
    {
        assert rootPath != null;
        LoggingService.logDebug(
            WebProjectCorePlugin.getDefault(),
            "Refreshing TLDs in container: " + rootPath);
        List<ITaglib> returnLibs = new ArrayList<ITaglib>();
        try
        {
            // Only direct children are listed; subfolders are handled by the recursive call below.
            IResource[] rootPathMembers = rootPath.members();
            for (IResource nextResource : rootPathMembers)
            {
                int resourceType = nextResource.getType();
                if (resourceType == IResource.FILE)
                {
                    String resourceExtension = nextResource.getFileExtension();
                    if (resourceExtension != null
                        && resourceExtension.equalsIgnoreCase(TLD_EXTENSION))
                    {
                        IFile file = (IFile) nextResource;
                        IPath projPath = file.getProjectRelativePath();
                        // For example, the project path "WebContent/WEB-INF/tlds/a.tld" with root
                        // "WebContent" shares 1 segment, giving "WEB-INF/tlds/a.tld" and then
                        // "/WEB-INF/tlds/a.tld".
                        int matching = projPath.matchingFirstSegments(webContentRootPath);
                        projPath = projPath.removeFirstSegments(matching);
                        IPath webContentPath = new Path("/").append(projPath); //$NON-NLS-1$
                        // Converts the file's workspace location into a java.io.File for the
                        // parser.
                        File systemFile = FileBuffers.getSystemFileAtLocation(nextResource.getLocation());
                        ITaglib taglib = refreshTLDFile( systemFile, webContentPath);
                        // Files that yield no taglib are skipped, so the list may be shorter than
                        // the number of TLD files.
                        if (taglib != null)
                        {
                            returnLibs.add(taglib);
                        }
                    }
                }
                else if (
                    resourceType == IResource.FOLDER && refreshSubDirectories)
                {
                    // The same web content root is passed down, so nested files still get paths
                    // that start at that root.
                    returnLibs.addAll(refreshContainerTagLibs( webContentRootPath, (IFolder) nextResource, refreshSubDirectories));
                }
            }
        }
        catch (CoreException ce)
        {
            // The taglibs collected before the failure are returned; when assertions are enabled,
            // the next line throws an AssertionError instead.
            LoggingService.logException(WebProjectCorePlugin.getDefault(), ce);
            assert false;
        }
        return returnLibs;
    }

    /**
     * Method refreshTLDFile.
     * @param tldFile
     * @param relativeLocation
     */
    protected ITaglib refreshTLDFile(File tldFile, IPath relativeLocation)
    {
        // Subclasses may override this to change how a file becomes a taglib; relativeLocation is
        // the "/"-rooted web content path built by the caller.
        assert tldFile != null;
        LoggingService.logDebug(
            WebProjectCorePlugin.getDefault(),
            "Refreshing TLD file: " + tldFile.getAbsolutePath());

        return TaglibModelFactory.makeTaglib(tldFile, relativeLocation);
    }

}
