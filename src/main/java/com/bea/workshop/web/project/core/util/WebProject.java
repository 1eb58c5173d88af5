package com.bea.workshop.web.project.core.util;

import com.bea.workshop.common.util.ReferenceTable;
import com.bea.workshop.common.util.fileio.FolderUtil;
import com.bea.workshop.common.util.jdt.JavaUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;
import com.bea.workshop.web.project.core.taglib.model.ITag;
import com.bea.workshop.web.project.core.taglib.model.ITaglib;
import com.bea.workshop.web.project.core.taglib.model.impl.Tag;
import com.bea.workshop.web.project.core.util.component.IComponentFile;
import com.bea.workshop.web.project.core.util.component.impl.ComponentBuilder;
import com.bea.workshop.web.project.core.util.contrib.AbstractWebProjectChangeListener;
import com.bea.workshop.web.project.core.util.webxml.impl.WebXMLPropertyBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.ServerUtil;

/**
 * Web specific information about a project.
 */
@SuppressWarnings("nls")
public class WebProject
{
	/**
	 * WTP Project Facet for the Web Project
	 */
	public static final IProjectFacet FACET_JST_WEB = ProjectFacetsManager.getProjectFacet("jst.web"); //$NON-NLS-1$
	/**
	 * web.xml file name
	 */
	public static final String WEB_XML_FILE_NAME = "web.xml"; //$NON-NLS-1$	
	/**
	 * WEB-INF folder name
	 */
	public static final String WEBINF = "WEB-INF"; //$NON-NLS-1$
	/**
	 * Holds "/WEB-INF". It is appended to the component root folder, e.g. "/WebContent" gives
	 * "/WebContent/WEB-INF".
	 */
	private static final String WEBINF_PATH = '/' + WEBINF;
	
	private final IProject _project;
	private IComponentFile _componentModel;
	/**
	 * Holds one modification stamp per model file, indexed by the MODEL_CACHE_INDEX constants. An
	 * entry stays null until its file is first seen.
	 */
	private final Long[] _modelTimeStampCache;
	
	// Cache Indexies for the modification timestamps of model files
	private static final int CACHE_SIZE = 3;
	private static final int MODEL_CACHE_INDEX_WTPCOMPONENTS_EXTENSION_15 = 0;
	private static final int MODEL_CACHE_INDEX_WTPCOMPONENTS_EXTENSION_10 = 1;
	private static final int MODEL_CACHE_INDEX_WEBXML = 2;
	
	/**
	 * Replaced as a whole by refreshWebXMLInfo. It is null when there is no web module or no
	 * web.xml file.
	 */
	private volatile WebXMLPropertyBuilder _webXMLProperties;
	/**
	 * Taglibs keyed by URI and grouped per contributor, with contributors ordered by
	 * ContributorComparator.
	 */
	private final ReferenceTable<AbstractWebProjectChangeListener, String, ITaglib> _taglibsByURI;
	/**
	 * Taglibs keyed by absolute portable location path, e.g. "/WEB-INF/tags.tld", with the same
	 * contributor ordering.
	 */
	private final ReferenceTable<AbstractWebProjectChangeListener, String, ITaglib> _taglibsByLocation;
	/**
	 * Variable used to store the location of the project root path for use in extracting
	 * values from tag attributes in a variable substitution string.
	 */
	public static final String VARIABLE_PROJECT_ROOT = "projectRoot"; //$NON-NLS-1$
	public static final String VARIABLE_SOURCE_ROOT = "sourceRoot"; //$NON-NLS-1$
	public static final String VARIABLE_WEB_APP_ROOT = "webAppRoot"; //$NON-NLS-1$
	
	private static final boolean TRACE = false;
	
	/**
	 * Can only be constructed from this package, and the project must be non-null.
	 */
	WebProject(IProject project)
	{
		assert(project != null);
		_project = project;
		_taglibsByURI = new ReferenceTable<AbstractWebProjectChangeListener, String, ITaglib>(new ContributorComparator(), null);
		_taglibsByLocation = new ReferenceTable<AbstractWebProjectChangeListener, String, ITaglib>(new ContributorComparator(), null);
		_modelTimeStampCache = new Long[CACHE_SIZE];
	}
	
	/**
	 * Does this project contain a web module, or is it a "pure" Dynamic Web Application
	 * project.
	 * @return True if and only if this project is associated with a web module.
	 */
	public synchronized boolean containsWebModule()
	{
		// Also refreshes the cached component model when a component file has changed on disk.
		return getUpdatedComponentFile() != null;
	}
	
	/**
	 * A convenience method for ensuring that a folder exists and that it is in the classpath (default classpath).
	 * @param projectRelativePath The project relative path to the folder.
	 * @param monitor The IProgressMonitor for jobs run to create the folder and add to the classpath.
	 * @return The handle to the IFolder.
	 * 
	 * @throws CoreException Thrown if there is a porblem creating the folder, or adding it to the classpath.
	 */
	public IFolder ensureOutputSourceFolder(String projectRelativePath, IProgressMonitor monitor) throws CoreException
	{
		return ensureFolder(projectRelativePath, monitor, true);
	}
	
	/**
	 * A convenience method for ensuring that a folder exists and possibly adds it to the project's classpath
	 * @param projectRelativePath The project relative path of the destination folder.
	 * @param monitor The monitor to use when creating the folder and adding it to the classpath (if applicable).
	 * @param addToClassPath Shoudl the destination folder be in the classpath.
	 * @return The handle of the destination folder.
	 * @throws CoreException Thrown if there is a problem creating the folder and possibly adding it to the project's classpath.
	 */
	public IFolder ensureFolder(String projectRelativePath, IProgressMonitor monitor, boolean addToClassPath) throws CoreException
	{
		return ensureFolder(_project, projectRelativePath, monitor, addToClassPath, true);
	}
	
	/**
	 * A convenience method for ensuring that a folder exists and possibly adds it to the project's classpath
	 * @param project The target project in which the folder will be created.
	 * @param projectRelativePath The project relative path of the destination folder.
	 * @param monitor The monitor to use when creating the folder and adding it to the classpath (if applicable).
	 * @param addToClassPath Shoudl the destination folder be in the classpath.
	 * @param linkFolder Should the destination folder be linked into the project's virtual component output directory.
	 * @return The handle of the destination folder.
	 * @throws CoreException Thrown if there is a problem creating the folder and possibly adding it to the project's classpath.
	 */
	public static IFolder ensureFolder(IProject project, String projectRelativePath, IProgressMonitor monitor, boolean addToClassPath, boolean linkFolder) throws CoreException
	{
		// Folders are always created under "build", e.g. "gen" becomes "build/gen".
		final IPath outputBuildPath = new Path("build");
		final IPath outputSourcePath = outputBuildPath.append(projectRelativePath);
		final IFolder outputSourceFolder = project.getFolder(outputSourcePath);
		
		// An existing folder returns early, so it is neither added to the classpath nor linked
		// again.
		if(outputSourceFolder.exists())
			return outputSourceFolder;
		
		try
		{
			// Refersh the "build" folder to ensure it exists before trying to add a new folder under it.
			project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		}
		catch(CoreException ce)
		{
			// A refresh failure is only logged, and creating the folder is still attempted.
			LoggingService.logException(WebProjectCorePlugin.getDefault(), ce);
		}

		FolderUtil.createFolder(project, outputSourceFolder);
		// Marked derived because it holds generated output rather than user sources.
		outputSourceFolder.setDerived(true);
		
		if(addToClassPath)
		{	
			final IJavaProject javaProject = JavaCore.create(project);
			JavaUtil.ensureClassPathEntry(javaProject, outputSourceFolder.getFullPath());
		}
		
		if(linkFolder)
		{
			final IVirtualComponent component = ComponentCore.createComponent(project);
			final IVirtualFolder root = component.getRootFolder().getFolder("/WEB-INF/classes");
			// Maps the folder's contents into /WEB-INF/classes of the virtual component.
			root.createLink(outputSourceFolder.getProjectRelativePath(), 0, monitor);
		}
		
		return outputSourceFolder;
	}
	
	/**
	 * A convenience method for retrieving a taglib model from this web module.  The actual file retrieval
	 * is the same functionality as {@link #findTagLib(String, IFile)} with the exception that
	 * it does not need an {@link IFile} handle.  If an IFile context is available through which the target
	 * model file can be determined, then {@link #findTagLib(String, IFile)} should be used
	 * instead.
	 * 
	 * @param tldKey The "location" or "URI" of the taglib model needed.
	 * @return The model representing the TLD.
	 */
	public synchronized ITaglib findTagLib(String tldKey)
	{
		return findTagLib(tldKey, null);
	}
	
	/**
	 * Find a taglib that matches the given taglib reference (contextual or otherwise) and return the model
	 * resolved from the file that provides this taglib.
	 * @param tldKey The "location" or "URI" of the taglib model needed.
	 * @param relativeTo An {@link IFile} handle that is needed to resolve contextual taglib references.
	 * @return The model representing the TLD; null, if the taglib could not be resolved.
	 */
	public synchronized ITaglib findTagLib(String tldKey, IFile relativeTo)
	{
		ITaglib returnLib = null;
		// A null or empty key finds nothing and returns null.
		if(tldKey != null && tldKey.length() > 0)
		{
			IPath path = resolveTLDPath(tldKey);
			// When a file is given, a key not starting with '/' resolves against that file's
			// folder under the web app root. For example, "tags.tld" from "pages/a.jsp" gives
			// "/pages/tags.tld".
			if(relativeTo != null && tldKey.charAt(0) != '/')
			{
				IContainer contentRoot = getWebAppRootContainer();
				if(contentRoot != null)
				{
					IPath filePath = getRelativePathFromWebAppRoot(relativeTo);
					if(filePath != null)
					{
						filePath = filePath.removeLastSegments(1);
						filePath = filePath.append(tldKey);
						
						path = filePath.makeAbsolute();
					}
				}
			}
			// Lookup order is location first, then URI, then a web.xml taglib mapping resolved as
			// a location.
			returnLib = _taglibsByLocation.getFirstColumnValue(path.toPortableString());
			if(returnLib == null)
			{
				returnLib = _taglibsByURI.getFirstColumnValue(tldKey);
				// The web.xml model is only read here and never refreshed. It reflects the last
				// getWEBXMLProperties or refreshWebXMLInfo call.
				if(returnLib == null && _webXMLProperties != null)
				{
					// Check if the tldKey corresponds to a <taglib-uri> in the web.xml
					String mapping = _webXMLProperties.getTLDMapping(tldKey);
					if(mapping != null)
					{
						// There is a mapping in the web.xml.  So, find the TLD with path = mapping
						IPath mappingPath = new Path(mapping);
						mappingPath = mappingPath.makeAbsolute();
						returnLib = _taglibsByLocation.getFirstColumnValue(mappingPath.toPortableString());
					}
				}	
			}
		}
		return returnLib;
	}
	
	/**
	 * Get the full path of the web app root.
	 * @return The full path of the web app root.
	 */
	public IPath getFullWebAppRoot()
	{
		IPath webAppRootPath = null;
		IPath webINFPath = getWEBINFPath();
		if(webINFPath != null)
		{
			final IPath relativeWebAppRoot = webINFPath.removeLastSegments(1);
			// Prefixes the project name, e.g. project "p" with "/WebContent/WEB-INF" gives
			// "p/WebContent".
			webAppRootPath = new Path(_project.getName()).append(relativeWebAppRoot);
		}
		return webAppRootPath;
	}
	
	/**
	 * Returns the IModule for this WTP Web Project. Returns null if it is a "Pure Java Project".
	 * @return IModule for this WTP Web Project. Null is returned if the IProject is not a Web Module Project.
	 */
	public IModule getModule()
	{
		// Matches modules by component name and returns null when the project has no component or no
		// jst.web module has that name.
		final IModule[] modules = ServerUtil.getModules("jst.web");
		final IVirtualComponent component = ComponentCore.createComponent(_project);
		if(component == null)
			return null;
		final String componentName = component.getName();

		for(IModule nextModule : modules)
		{
			if(nextModule.getName().equals(componentName))
			{
				return nextModule;
			}
		}
		return null;
	}
	
	/**
	 * Gets the project name.
	 * @return The name of the project represented by this instance.
	 */
	public String getName()
	{
		return _project.getName();
	}
	
	/**
	 * Get the underlying IProject instance for this WEB Module Project aggregation
	 */
	public IProject getParentProject()
	{
		return _project;
	}
	
	public Map<String, String> getProjectVariables()
	{
		final List<IPath> packageRoots = JavaUtil.getFullSourcePaths(_project);
		final HashMap<String, String> variables = new HashMap<String, String>(3);
		
		// sourceRoot is set only when the project has a source folder, so callers must handle that
		// key being absent.
		if(!packageRoots.isEmpty())
		{
			final IPath firstFullPath = packageRoots.get(0);
			// Drops the project segment, e.g. "/p/src" becomes "src".
			final IPath firstRelativePath = firstFullPath.removeFirstSegments(1);
			variables.put(VARIABLE_SOURCE_ROOT, firstRelativePath.toPortableString());
		}
		
		IPath webAppRoot = getWebAppRoot();
		if(webAppRoot != null)
		{
			variables.put(VARIABLE_WEB_APP_ROOT, webAppRoot.toPortableString());
		}
		
		// Always the empty string, since the other variables are project relative.
		variables.put(VARIABLE_PROJECT_ROOT, "");
		
		return variables;
	}
	
	public static IProject getResourceProject(IPath resourcePath)
	{
		if(resourcePath == null || resourcePath.isEmpty())
			return null;
		
		// The first segment of a full workspace path is the project name.
		final String projectPath = resourcePath.segment(0);
		final  IResource member = ResourcesPlugin.getWorkspace().getRoot().findMember(projectPath);
		// Null when the member is missing or is not a project.
		return member != null && member.getType() == IResource.PROJECT ? (IProject)member : null;
	}
	
	/**
	 * Resolve a file's relative path from the root of the web application
	 * @param resource A {@link IFile} or {@link IFolder} or {@link IResource}
	 * @return The {@link IPath} representing the {@link IResource}'s relative 
	 * path from the web app root.  Null is returned if the given resource does
	 * not reside within the web app root.
	 */
	public IPath getRelativePathFromWebAppRoot(IResource resource)
	{
		assert(resource != null);
		IPath result = null;
		if(containsWebModule())
		{
			IContainer webappRoot = getWebAppRootContainer();
			if(webappRoot != null)
			{
				final IPath webappRootPath = webappRoot.getFullPath();
				final IPath filePath = resource.getFullPath();
				
				if(webappRootPath.isPrefixOf(filePath))
				{
					// For example, "/p/WebContent/pages/a.jsp" under "/p/WebContent" gives the
					// relative path "pages/a.jsp".
					int commonSegments = filePath.matchingFirstSegments(webappRootPath);
					result = filePath.removeFirstSegments(commonSegments);
				}
			}
		}
		return result;
	}
	
	/**
	 * Locate a tag instance within a TLD model provided this web project.
	 * 
	 * @note: {@link #refreshContributorTaglibs(AbstractWebProjectChangeListener, List)} should be called before attempting to locate the tag.
	 * 
	 * @param globalID the globalID id of the target tag.
	 * 
	 * @return The tag for the given globalID
	 * @throws TagNotFoundException 
	 */
	public ITag getTagByGlobalID(String globalID) throws TagNotFoundException
	{
		assert(globalID != null);
		ITag targetTag = null;
		// Locates the taglib named by the URN part of the global ID, then looks up the tag inside
		// it.
		final String uri = Tag.getGlobalIDURN(globalID);
		final ITaglib taglib = findTagLib(uri);
		if(taglib != null)
		{
			targetTag = taglib.getTagByGlobalID(globalID);
		}
		if(targetTag == null) //the tag could not be found, report the TLDs known by URI
		{
			 // The reported collection holds only taglibs known by URI.
			 throw new TagNotFoundException(globalID, _taglibsByURI.getFirstColumnValues());
		}
		return targetTag;
	}
	
	/**
	 * Get an aggregated set of all the TLD models supported by this web project.
	 * 
	 * @note: {@link #refreshContributorTaglibs(AbstractWebProjectChangeListener, List)} should be called before attempting to get the models.
	 * 
	 * @return A newly allocated collection which represents an aggregate of the
	 * TLD model objects available to this web project.  If there are no TLD
	 * models associated with this web project, then an empty collection will 
	 * be returned; never null.
	 */
	public synchronized Collection<ITaglib> getTaglibs()
	{
		final Collection<ITaglib> byLocation = _taglibsByLocation.getFirstColumnValues();
		final Collection<ITaglib> byURI = _taglibsByURI.getFirstColumnValues();

		// Starts from the URI taglibs. A location taglib with the same URI replaces that entry,
		// and a location taglib with no URI is added as is.
		final ArrayList<ITaglib> taglibs = new ArrayList<ITaglib>(byURI.size());
		taglibs.addAll(byURI);
		
		for(ITaglib nextByLocation : byLocation)
		{
			String byLocationURI = nextByLocation.getURI();
			if(byLocationURI != null)
			{
				for(ITaglib nextByURI : byURI)
				{	
					final String byURIURI = nextByURI.getURI();
					// Never null here, because only taglibs with a URI are put in the URI table.
					if(byURIURI.equals(byLocationURI))
					{
						taglibs.remove(nextByURI);
						taglibs.add(nextByLocation);
						break;
					}
				}
			}
			else
			{
				taglibs.add(nextByLocation);
			}
		}
		return taglibs;
	}
	
	/**
	 * Get the context root of the web application.
	 * @return The web application's context root. Null is returned if this project does not correspond to a web module.
	 */
	public synchronized String getWebAppContextRoot()
	{
		String contextRoot = null;
		final IComponentFile componentFile = getUpdatedComponentFile(); 
		if(componentFile != null)
		{
			contextRoot = componentFile.getContextRoot();
		}
		return contextRoot;
	}
	
	/**
	 * Gets the web app root (i.e. the <i>absolute</i> project relative folder path containing <i>WEB-INF</i>).
	 * @return The path of the folder containing <i>/WEB-INF</i>
	 */
	public IPath getWebAppRoot()
	{
		IPath webAppRootPath = null;
		IPath webINFPath = getWEBINFPath();
		if(webINFPath != null)
		{
			webAppRootPath = webINFPath.removeLastSegments(1);
		}
		return webAppRootPath;
	}
	
	public IContainer getWebAppRootContainer()
	{
		IContainer webAppRootContainer = null;
		IPath webContainerPath = getWebAppRoot();
		if(webContainerPath != null)
		{
			// A root or empty path means the web content is the project itself, since a folder
			// handle needs at least one segment.
			if(webContainerPath.isRoot() || webContainerPath.isEmpty())
			{
				webAppRootContainer = _project;
			}
			else
			{
				webAppRootContainer = _project.getFolder(webContainerPath);
			}
		}
		return webAppRootContainer;
	}
	
	/**
	 * Gets the {@link IFolder} handle for the <i>WEB-INF</i> folder.
	 * @return The folder representing <i>/WEB-INF</i> within this project.
	 */
	public IFolder getWebInfFolder()
	{
		IFolder webINFFolder = null;
		IPath webINFPath = getWEBINFPath();
		
		// An empty path yields null rather than a folder handle.
		if(webINFPath != null && !webINFPath.isEmpty())
		{
			webINFFolder = _project.getFolder(webINFPath);
		}
		return webINFFolder;
	}
	
	/**
	 * Gets the resolved path to <i>WEB-INF</i> for this project.
	 * @return The resolved path to <i>WEB-INF</i>
	 */
	public IPath getWEBINFPath()
	{
		IPath webINFPath = null;
		final IComponentFile componentModel = getUpdatedComponentFile();
		if(componentModel != null)
		{
			final IPath underlyingFolderPath = componentModel.getRootFolderPath();
			if(underlyingFolderPath != null)
			{
				webINFPath = underlyingFolderPath.append(WEBINF_PATH);
			}
			else
			{
				// A web module without a root folder only logs a warning and yields null.
				String message = WebProjectCorePlugin.getDefault().getResourceString("warning.projectMissingComponentFile");
				LoggingService.logWarning(WebProjectCorePlugin.getDefault(), message);
			}
		}
		return webINFPath;
	}
	
	/**
	 * Gets the data in the <i>WEB-INF/web.xml</i> file associated with this web module project.
	 * @return The model instance representing the web app's <i>web.xml</i> file.
	 */
	public synchronized IWebXMLProperties getWEBXMLProperties()
	{
		IWebXMLProperties properties = null;
		if(containsWebModule())
		{
			// Rebuilds the web.xml model only when its stamp has moved, so repeated calls stay
			// cheap.
			if(hasWEBXMLBeenUpdated())
			{
				refreshWebXMLInfo();
			}
			properties = _webXMLProperties;
		}
		return properties;
	}
	
	private IComponentFile getUpdatedComponentFile()
	{
		// Rebuilds when nothing is cached or a component file is newer than its cached stamp. On a
		// closed project, a non-web project or an exception, the previous model is kept.
		if(_componentModel == null || hasModelFileBeenUpdated())
		{
			LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "~~~~~~~~~ REFRESHING WEB PROJECT INFO: " + getName() + " ~~~~~~~~~~~~");
			try
			{
				if(_project.isOpen())
				{
					final IFacetedProject facetProject = ProjectFacetsManager.create(_project);
					if(facetProject != null && facetProject.hasProjectFacet(FACET_JST_WEB))
					{
						_componentModel = ComponentBuilder.getComponentFile(_project);
					}
				}
			}
			catch(CoreException ce)
			{
				LoggingService.logException(WebProjectCorePlugin.getDefault(), ce);
			}
			LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "~~~~~~~~~ DONE REFRESHING WEB PROJECT INFO: " + getName() + " ~~~~~~~~~~~~");
		}
		return _componentModel;
	}
	
	private boolean hasModelFileBeenUpdated()
	{
		// The || short-circuits. When the first file has changed, the second file's stamp is not
		// recorded on this call and may report a change on a later one.
		return hasProjectFileBeenUpdated(IComponentFile.WTPCOMPONENTS_EXTENSION_15, MODEL_CACHE_INDEX_WTPCOMPONENTS_EXTENSION_15)
			|| hasProjectFileBeenUpdated(IComponentFile.WTPCOMPONENTS_EXTENSION_10, MODEL_CACHE_INDEX_WTPCOMPONENTS_EXTENSION_10);
	}
	
	private boolean hasProjectFileBeenUpdated(IPath modelFilePath, int index)
	{
		boolean updated = false;
		
		if(_project.isAccessible())
		{
			final IFile file = _project.getFile(modelFilePath);
			if(file != null && file.exists())
			{
				final Long cachedStamp = _modelTimeStampCache[index];
				final long fileStamp = file.getModificationStamp();
				// Records the new stamp, so each change is reported once. A missing file never
				// counts as changed. For example, an empty cache then stamp 5 gives true, and
				// stamp 5 again gives false.
				updated = cachedStamp == null || fileStamp > cachedStamp.longValue();
				if(updated)
				{
					// Add the latest timestamp to the cache
					_modelTimeStampCache[index] = Long.valueOf(fileStamp);
				}
			}
		}
		return updated;
	}
	
	private boolean hasWEBXMLBeenUpdated()
	{
		boolean wasUpdated = false;
		IPath webINFPath = getWEBINFPath();
		if(webINFPath != null)
		{
			IPath webXMLPath = webINFPath.append(new Path(WEB_XML_FILE_NAME));
			wasUpdated = hasProjectFileBeenUpdated(webXMLPath, MODEL_CACHE_INDEX_WEBXML);
		}
		return wasUpdated;
	}
	
	/**
	 * Inform this web project of a change to the TLD models that this web project manages.  This update will
	 * synchronize this web project instance's local taglib model instances with the contributed models from
	 * the given contributor.
	 * @param contributor The contributor of the provided taglib contributions.
	 * @param taglibContributions The models to associate with this web project.
	 */
	public synchronized void refreshContributorTaglibs(AbstractWebProjectChangeListener contributor, List<ITaglib> taglibContributions)
	{
		final StringBuilder buffer = new StringBuilder();
		buffer.append("Refreshing web project (");
		buffer.append(getName());
		buffer.append(") with contributor (");
		buffer.append(contributor.getID());
		buffer.append(") and (");
		buffer.append(taglibContributions.size());
		buffer.append(") TLDs");
		LoggingService.logDebug(WebProjectCorePlugin.getDefault(), buffer.toString());
		
		// Replaces rather than merges. Everything this contributor gave before is dropped first,
		// so an empty list clears its taglibs.
		_taglibsByURI.removeByRow(contributor);
		_taglibsByLocation.removeByRow(contributor);
		
		for(ITaglib nextTaglib : taglibContributions)
		{
			LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "Adding TLD (" + nextTaglib.getReliableURN() + ") to web project (" + getName() + ") with contributor: " + contributor.getID());
			
			final String tagURI = nextTaglib.getURI();
			// A taglib lands in one table, both or neither, depending on whether it has a URI and
			// a location.
			if(tagURI != null)
			{
				_taglibsByURI.add(contributor, tagURI, nextTaglib);
			}
			
			final String tagLocation = nextTaglib.getRelativeLocation();
			if(tagLocation != null)
			{
				final IPath path = resolveTLDPath(tagLocation);
				_taglibsByLocation.add(contributor, path.toPortableString(), nextTaglib);
			}
		}
	}
	
	/**
	 * Reloads the WEB-INF/web.xml info associated with this model.
	 * 
	 * <p><i>
	 * <b>INTERNAL USE ONLY!</b>
	 * </i></p>
	 */
	public synchronized void refreshWebXMLInfo()
	{
		// Cleared first, so a missing web.xml leaves null rather than the old model.
		_webXMLProperties = null;
		IPath path = getWEBINFPath();
		if(path != null)
		{
			IFile webxml = _project.getFile(path.append(new Path(WEB_XML_FILE_NAME)));
			if(webxml.exists())
			{
				_webXMLProperties = new WebXMLPropertyBuilder(webxml);
			}
		}
	}
	
	private IPath resolveTLDPath(String tldKey)
	{	
		// Keys are made absolute so both forms match, e.g. "WEB-INF/a.tld" and "/WEB-INF/a.tld"
		// both give "/WEB-INF/a.tld".
		IPath path = new Path(tldKey);
		path = path.makeAbsolute();
		return path;
	}
	
	private class ContributorComparator implements Comparator<AbstractWebProjectChangeListener>
	{
		public int compare(AbstractWebProjectChangeListener o1, AbstractWebProjectChangeListener o2)
		{
			// Orders contributors by ascending priority value.
			return o1.getPriority()-o2.getPriority();
		}
	}
}
