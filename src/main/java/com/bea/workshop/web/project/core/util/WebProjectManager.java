package com.bea.workshop.web.project.core.util;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;
import com.bea.workshop.web.project.core.util.contrib.AbstractWebProjectChangeListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Root element of the JSP/Web Project indexing framework.  This class handles Web Project indexing as well as change notifications 
 * for all registered listeners.
 */
public class WebProjectManager implements IResourceChangeListener {
  
  public enum ProjectType { NONE, JAVA, WEB };
  public enum WEBINFFilter { NONE, ROOT, LIB };
  public static final String CLASSPATH_EXTENSION = "classpath";
  public static final String JAR_EXTENSION = "jar";
  public static final String J2EE_EXTENSION = "j2ee";
  public static final String PROJECT_EXTENSION = "project";
  public static final String TLD_EXTENSION = "tld";
  
  private static WebProjectManager _instance;
  
  // Map of all known web projects in the workspace, keyed by project name. Web projects are added here when they are first built.
  private final Map<String, WebProject> _projectMap = new HashMap<String, WebProject>();
  
  // List of change listeners that will respond to change events.
  private final Collection<AbstractWebProjectChangeListener> _changeListeners = new ArrayList<AbstractWebProjectChangeListener>();
  
  // List of registered listeners, held weakly.
  private final List<WeakReference<IWebProjectChangedListener>> _listeners = Collections.synchronizedList(new ArrayList<WeakReference<IWebProjectChangedListener>>());
  private final Map<Long, EventCollector> _eventCollectors = Collections.synchronizedMap(new HashMap<Long, EventCollector>());
  private final Map<WebProject, Job> _initialJobMap = new HashMap<WebProject, Job>();
  
  /**
   * Hides constructor to prevent direct access to the instance variables of the
   * class.
   */
  private WebProjectManager() {
  }
  
  /**
   * Runs once, inside the class-locked instance(). Existing projects are built first, as
   * initialization runs, before resource events are listened for.
   */
  private void initialize()
  {
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    IProject allProjects[] = root.getProjects();
    for (IProject nextProject : allProjects)
    {
      buildWebProject(nextProject, true, true);
    }
    ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
    // These are the same listener instances rescanWebProject uses.
    this._changeListeners.addAll(WebProjectListenerRegistry.getListeners(this));
  }
  
  /**
   * Adds the given indexing listener to the manager.
   * 
   * @param listener listener to notify of web project changes.
   */
  public static void addTLDIndexingListener(IWebProjectChangedListener listener)
  {
    // Held weakly, so the caller must keep its own reference; otherwise the listener is dropped at
    // a later notification.
    WebProjectManager.instance()._listeners.add(new WeakReference<IWebProjectChangedListener>(listener));
  }
  
  private synchronized WebProject buildWebProject(IProject project, boolean notify) 
  {
    return this.buildWebProject(project, notify, false);
  }
  
  /**
   * Creates a WebProject and schedules one rescan job only the first time a project name is seen.
   * An unknown project that is not accessible yields null.
   */
  private synchronized WebProject buildWebProject(IProject project, boolean notify, final boolean isInitializationRun) 
  {
    assert project != null;
    // One-element array so the anonymous Job can read the project assigned below.
    final WebProject[] webProject = new WebProject[1];
    webProject[0] = this._projectMap.get(project.getName());
    if (webProject[0] == null) {
        if (project.isAccessible()) {
            webProject[0] = new WebProject(project);
            LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "Adding Web Project: " + webProject[0].getName());
            this._projectMap.put(webProject[0].getName(), webProject[0]);
            String message = WebProjectCorePlugin.getDefault().getResourceString("job.rescanningWebProject", webProject[0].getName());
            Job job = new Job(message) {
              
              @Override
              public IStatus run(IProgressMonitor progress) {
                try
                {
                  // The scan runs asynchronously. The finally block drops the initialization entry
                  // even if the scan throws, so waitForFirstUpdate never finds a finished job.
                  WebProjectManager.this.rescanWebProject(webProject[0], notify);
                  progress.done();
                }
                finally
                {
                  if (isInitializationRun)
                  {
                    synchronized(_initialJobMap)
                    {
                      _initialJobMap.remove(webProject[0]);
                    }
                  }
                }
                
                return Status.OK_STATUS;
              }};
            // DECORATE is the lowest job priority, so scans yield to other work.
            job.setPriority(Job.DECORATE);
            IProject parentProject = webProject[0].getParentProject();
            IWorkspace workspace = parentProject.getWorkspace();
            IResourceRuleFactory factory = workspace.getRuleFactory();
            // The project's delete rule keeps the scan from running alongside jobs that hold a
            // conflicting rule on this project.
            job.setRule(factory.deleteRule(parentProject));
            if (isInitializationRun)
            {
              synchronized(_initialJobMap)
              {
                LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "---> ADDING JOB MAP: " + webProject[0].getName());
                // Registered before schedule(). Otherwise the job could finish and remove itself
                // first, leaving a stale entry.
                _initialJobMap.put(webProject[0], job);
              }
            }
            job.schedule();
        }
    }
    return webProject[0];
  }
  
  /**
   * Entry point for all completed WebProjectJob processes.  These jobs will hang around until all outstanding WebProjectJob events have
   * finished firing.  This is also where all WebProject events are sent before being processed.
   * @param job completed job
   * @param delta WebProjectDelta
   */
  void collectDeltasAndNotify(WebProjectJob job, IWebProjectDelta delta)
  {
    Long groupID = job.getGroupID();
    EventCollector collector = this._eventCollectors.get(groupID);
    LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "COLLECTING WEB PROJECT JOB EVENTS: " + groupID);
    // An unknown group id, one whose collector has already fired and been removed, is ignored.
    if (collector != null)
    {
      if (collector.processJob(job, delta))
      {
        LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "REMOVING WEB PROJECT EVENT COLLECTOR: " + groupID);
        this._eventCollectors.remove(groupID);
      }
    }
  }
  
  /**
   * Returns the Web Project for the given project, building and registering it
   * if it is not yet known.
   *  
   * @param project to inspect
   * @return the Web Project, or null if the project is not registered and not accessible.
   */
  public static WebProject getWebProject(IProject project)
  {
    assert project != null;
    return WebProjectManager.instance().buildWebProject(project, true);
  }
  
  public static int getWebProjectCount()
  {
    return instance()._projectMap.size();
  }
  
  /**
   * Ensure only *one* instance of the WebProjectManager initialized
   * @return shared WebProjectManager
   * instance.
   */
  private static synchronized WebProjectManager instance() {
    if (_instance == null) {
        _instance = new WebProjectManager();
        _instance.initialize();
    }
    return _instance;
  }
  
  /**
   * Walks by index, holding the list's lock, since jobs of several projects notify at once. A
   * cleared reference is removed without advancing i, so the next element is not skipped.
   */
  public void notifyExistingListeners(IWebProjectDelta delta)
  {
    IWebProjectChangedListener nextListener = null;
    int i = 0;
    synchronized (this._listeners)
    {
      while(i < this._listeners.size())
      {
        WeakReference<IWebProjectChangedListener> nextReference = this._listeners.get(i);
        nextListener = nextReference.get();
        if (nextListener != null)
        {
          nextListener.webProjectUpdated(delta);
          i++;
        } else
        {
          this._listeners.remove(nextReference);
        }
      }
    }
  }
  
  public synchronized boolean removeWebProject(String projectName) {
    boolean removed = false;
    if (this._projectMap.containsKey(projectName)) {
        LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "Removing web project: " + projectName);
        // A later getWebProject will rebuild this project and schedule a fresh scan.
        this._projectMap.remove(projectName);
        removed = true;
    } else {
        LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "Tried to remove web project but it wasn't registered: " + projectName);
    }
    return removed;
  }
  
  /**
   * Starts up a rescan of the provided <b>project</b>, or builds the Web Project
   * if it is not registered yet.
   * @param project IProject
   * @param notify boolean
   */
  public void rescanWebProject(IProject project, boolean notify) {
    assert project != null;
    WebProject webProject = this._projectMap.get(project.getName());
    if (webProject != null) {
        rescanWebProject(webProject, notify);
    } else {
        buildWebProject(project, notify);
    }
  }
  
  private void rescanWebProject(WebProject webProject, boolean notify) {
    assert webProject != null;
    // Only projects with a web module are scanned. Every contributor first gets its initial
    // contributions for the web app root, then listeners get one delta for the whole project.
    if (webProject.containsWebModule()) {
      Collection<AbstractWebProjectChangeListener> allListeners = WebProjectListenerRegistry.getListeners(this);
      LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "SCAN WEBPROJECT (" + webProject.getName() + ") WITH (" + allListeners.size() + ") CONTRIBUTORS");
      IPath webProjectPath = webProject.getFullWebAppRoot();
      for (AbstractWebProjectChangeListener nextContributor : allListeners) {
          nextContributor.getInitialContributions(webProjectPath);
      }
      if (notify) {
          IWebProjectDelta delta = new WebProjectDeltaAdapter(webProject.getParentProject(), IWebProjectDelta.TAGLIBS_UPDATED | IWebProjectDelta.WEBXML_UPDATED);
          this.notifyExistingListeners(delta);
      }
    } else {
       LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "Tried to scan Web Project but it didn't have a J2EE runtime: " + webProject.getName());
    }
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
   */
  public void resourceChanged(IResourceChangeEvent event)
  {
    // Each event gets its own collector. Jobs are only added here and scheduled all together by
    // start(). Scheduling each job as it is added could let the first job finish, find the list
    // empty and fire early.
    EventCollector collector = new EventCollector();
    Long collectorID = collector.getID();    
    // Registered before any job runs so collectDeltasAndNotify can find it by id.
    this._eventCollectors.put(collectorID, collector);
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    Collection<IResourceDelta> leafDeltas = AbstractWebProjectChangeListener.getLeafDeltas(event);
    Set<IResourceDelta> deltasNotProcessed = new HashSet<IResourceDelta>(leafDeltas.size());
    deltasNotProcessed.addAll(leafDeltas);
    for (AbstractWebProjectChangeListener nextListener : this._changeListeners)
    {
      // One leaf delta may be claimed by several listeners, giving one job per listener. Unclaimed
      // deltas are only logged.
      Collection<IResourceDelta> applicableDeltas = nextListener.getApplicableDeltas(leafDeltas);
      if (applicableDeltas != null) {
        for (IResourceDelta nextDelta : applicableDeltas)
        {
          deltasNotProcessed.remove(nextDelta);
          WebProjectJob indexingJob = new WebProjectJob(nextListener, nextDelta, instance(), collectorID);
          LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "(+) FOUND LISTENER (" + nextListener.getClass().getName() + ") FOR: " +  nextDelta.toString());
          // The workspace-root rule conflicts with every resource rule, so these jobs run one at a
          // time and not during other workspace-rule jobs.
          indexingJob.setRule(workspace.getRoot());
          LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "REGISTERING WEB PROJECT JOB EVENTS: " + collectorID);
          collector.addJob(indexingJob);
        }
      }
    }
    if (!deltasNotProcessed.isEmpty())
    {
      for (IResourceDelta nextDelta : deltasNotProcessed)
      {
        LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "(-) IGNORING DELTA: " +  nextDelta.toString());
      }
    }
    // A collector with no jobs would never fire, and so never be removed.
    if (collector._jobs.isEmpty())
    {
      this._eventCollectors.remove(collectorID);
    }
    collector.start();
  }
  
  public static void start() {
      instance();
  }
  
  public static synchronized StringBuffer streamWebProjectNames() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("\n---------------------------------------------------");
      buffer.append("\nSTREAMING (");
      buffer.append(getWebProjectCount());
      buffer.append(") WEB PROJECTS:");
      Collection<WebProject> allProjectsList = instance()._projectMap.values();
      WebProject allProjects[] = new WebProject[allProjectsList.size()];
      allProjectsList.toArray(allProjects);
      for (int i = 0; i < allProjects.length; i++) {
          buffer.append("\n    ");
          buffer.append(i);
          buffer.append(" - ");
          buffer.append(allProjects[i].getName());
      }
      buffer.append("\n---------------------------------------------------");
      return buffer;
  }
  
  /**
   * Blocks until the initial scan of this project has finished. Returns at once if no
   * initialization job is pending, or if the wait is interrupted.
   */
  public static void waitForFirstUpdate(WebProject webProject)
  {
    WebProjectManager manager = WebProjectManager.instance();
    Job initialJob = null;
    synchronized(manager._initialJobMap)
    {
      initialJob = manager._initialJobMap.get(webProject);
    }
    LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "---> WAIT FOR FIRST UPDATE: " + initialJob);
    if (initialJob != null)
    {
      try
      {
        LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "---> JOINING: " + initialJob);
        initialJob.join();
      }
      catch (InterruptedException e)
      {}
    }
  }
  
  private class EventCollector {
    
    private final Map<IProject, WebProjectDeltaAdapter> _deltas = new HashMap<IProject, WebProjectDeltaAdapter>();
    private final Collection<WebProjectJob> _jobs = Collections.synchronizedList(new ArrayList<WebProjectJob>());
    /**
     * Id taken from the identity hash of a throwaway object; equals and hashCode both rely on it.
     */
    private final long _id = new Object().hashCode();
    private boolean _started;
    
    public EventCollector()
    {
      super();
    }
    
    public void addJob(WebProjectJob job)
    {
      assert !_started;
      this._jobs.add(job);
    }
    
    /* (non-Javadoc)
     *  @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object object)
    {
      boolean areEqual = false;
      if (object instanceof WebProjectManager.EventCollector)
      {
        WebProjectManager.EventCollector collector = (WebProjectManager.EventCollector)object;
        areEqual = collector._id == this._id;
      }
      return areEqual;
    }
    
    /**
     * Each job has a numeric ID that corresponds to a delta group identifier
     * @return returns the ID that identifies this job.
     */
    public long getID()
    {
      return this._id;
    }
    
    /* (non-Javadoc)
     *  @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
      return (int)this._id;
    }
    
    /**
     * Merges deltas per project: the first delta sets the adapter's type, later ones are or'ed in.
     * Returns true only when the group's last job completes, after listeners get one merged delta
     * per project.
     */
    public boolean processJob(WebProjectJob job, IWebProjectDelta delta)
    {
      boolean eventsFired = false;
      LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "PROCESSING WEB PROJECT JOB EVENTS: " + this._id);
      if (delta != null)
      {
        IProject project = delta.getProject();
        WebProjectDeltaAdapter adapter = this._deltas.get(project);
        if (adapter == null)
        {
          adapter = new WebProjectDeltaAdapter(project, delta.getType());
          this._deltas.put(project, adapter);
        } else
        {
          adapter.or(delta);
        }
      }
      // Removed even when the delta is null, so jobs with nothing to report still count toward
      // completion.
      this._jobs.remove(job);
      // fire the collected deltas once all jobs of this group have completed
      if (this._jobs.isEmpty())
      {
        LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "FIRING WEB PROJECT JOB EVENTS: " + job.getGroupID());
        Collection<WebProjectDeltaAdapter> allDeltas = this._deltas.values();
        for (WebProjectDeltaAdapter nextDelta : allDeltas)
        {
          notifyExistingListeners(nextDelta);
        }
        eventsFired = true;
      }
      return eventsFired;
    }
    
    public void start()
    {
      // Set first so addJob asserts that no job is added once scheduling has begun.
      this._started = true;
      // Iterating a synchronizedList needs its lock. The snapshot is taken while the lock is held.
      synchronized (this._jobs)
      {
        ArrayList<WebProjectJob> threadSafeCopy = new ArrayList<WebProjectJob>();
        threadSafeCopy.addAll(this._jobs);
        for (WebProjectJob nextJob : threadSafeCopy)
        {
          nextJob.schedule();
        }
      }
    }
  }
  
}
