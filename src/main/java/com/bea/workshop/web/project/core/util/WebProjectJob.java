package com.bea.workshop.web.project.core.util;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;
import com.bea.workshop.web.project.core.util.contrib.AbstractWebProjectChangeListener;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Web Project Job.  Used to notify contributors and update their contributions for web projects
 * via running each contributor in its own job.
 */
public class WebProjectJob extends Job
{
	private final Long _groupID;
	/**
	 * The full path of the resource whose delta generated this job.
	 */
	protected IPath _resourcePath;
	
	private final AbstractWebProjectChangeListener _listener;
	private final WebProjectManager _manager;
	
	public WebProjectJob(AbstractWebProjectChangeListener listener, IResourceDelta delta, WebProjectManager manager, Long groupID)
	{
		super(listener.getName());
		_listener = listener;
		// Only the path is kept, and the delta itself is not retained.
		_resourcePath = delta.getFullPath();
		_manager = manager;
		_groupID = groupID;
		
		// BUILD is a low job priority, so these jobs run after interactive and short jobs.
		setPriority(BUILD);
	}
	
	/**
	 * Get the project that will be effected by this job.
	 */
	public IProject getAffectedProject()
	{
		// Null when the path is empty or its first segment is not an existing project.
		return WebProject.getResourceProject(_resourcePath);
	}
	
	public Long getGroupID()
	{
		return _groupID;
	}
	
	public IStatus run(IProgressMonitor monitor)
	{	
		IWebProjectDelta delta = null;
		try
		{
			LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "STARTED WEB PROJECT LISTENER PROCESSING <" + _listener.getName() + "> FOR PATH: " + _resourcePath.toString());
			
			delta = _listener.getUpdatedContributions(_resourcePath);
			
			LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "FINISHED WEB PROJECT LISTENER PROCESSING <" + _listener.getName() + "> FOR PATH: " + _resourcePath.toString());
		}
		finally
		{
			// Called in finally so the manager always hears that the job ended. If the listener
			// throws, the delta passed is null.
			_manager.collectDeltasAndNotify(this, delta);
		}
		monitor.done();
		
		return Status.OK_STATUS;
	}
}
