/*
 * Reacts to changes in a project's component settings file by rescanning the whole web project.
 * getApplicableDeltas keeps at most one qualifying delta per project. getUpdatedContributions then
 * rescans the project that owns the given path and reports taglib and web.xml updates. No initial
 * contributions are gathered.
 */
package com.bea.workshop.web.project.core.util.contrib;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;
import com.bea.workshop.web.project.core.taglib.contrib.AbstractWTPComponentsListener;
import com.bea.workshop.web.project.core.util.IWebProjectDelta;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectDeltaAdapter;
import com.bea.workshop.web.project.core.util.WebProjectManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;

public class RescanWebProjectContributor
  extends AbstractWTPComponentsListener {

  /*************************************************************************
   * Constructor
   ************************************************************************/
  public RescanWebProjectContributor(String name, String id, int priority,
  		WebProjectManager webProjectManager) {
    super(name, id, priority, webProjectManager);
  }

  @Override
  public void getInitialContributions(IPath resourcePath) {
    //nothing is needed in this case.
  }
  
  @Override
  public IWebProjectDelta getUpdatedContributions(IPath resourcePath) {
    assert resourcePath != null;
    
    IProject project = WebProject.getResourceProject(resourcePath);
    // The placeholder name is used only in the log messages below.
    String projectName = ((project == null) ? "<no project found>"
    		: project.getName());
    
    IWebProjectDelta delta = null;
		
    if (project != null) {
      LoggingService.logDebug(WebProjectCorePlugin.getDefault(),
      		"RESCANNING WEB PROJECT <" + projectName + "> FOR PATH: "
      		+ resourcePath.toString());
			
			_webProjectManager.rescanWebProject(project, false);
			// The two update flags are combined bitwise into a single delta for the rescanned
			// project.
			delta = new WebProjectDeltaAdapter(project, IWebProjectDelta.TAGLIBS_UPDATED | IWebProjectDelta.WEBXML_UPDATED);
    } else {
        LoggingService.logDebug(WebProjectCorePlugin.getDefault(),
        		"COULD NOT FIND PROJECT FOR DELTA:" + resourcePath);
    }
    
    LoggingService.logDebug(WebProjectCorePlugin.getDefault(),
      		"FINISHED RESCANNING WEB PROJECT <" + projectName + "> FOR PATH: "
      		+ resourcePath.toString());
    
    // Null when no project owns the path, so the caller gets no delta for it.
    return delta;
  }

  @Override
  public Collection<IResourceDelta> getApplicableDeltas(Collection<IResourceDelta> leafDeltas) {
  	ArrayList<IResourceDelta> applicableDeltas =
  		new ArrayList<IResourceDelta>(leafDeltas.size());
  	
  	/* Since the whole project is rescanned, only one delta per project is
  	 *     kept.  So, keep an index of those projects already seen, and drop
  	 *     any further rescan requests for them.
  	 * */
  	HashSet<String> projects = new HashSet<String>(leafDeltas.size());
  	
  	// Deltas are visited in collection order, so the first qualifying delta of each project is
  	// kept and later ones for that project are dropped.
  	for (IResourceDelta nextDelta : leafDeltas) {
  		if (isWTPComponentsFile(nextDelta)) {
  			boolean add = false;
  			
        // Accepted cases are a CHANGED delta with the CONTENT flag (an edited file), or an ADDED
        // delta whose flags are exactly NO_CHANGE (zero) or include MOVED_FROM (a new or moved-in
        // file). Removals and other changes are ignored.
        if (isFlagContent(nextDelta) &&
        		isKindChanged(nextDelta)) {
          add = true;
        } else if (isKindAdded(nextDelta) &&
        		(isFlagNoChange(nextDelta) || isFlagMovedFrom(nextDelta))) {
          add = true;
        }
		
		if (add) {
			IPath fullPath = nextDelta.getFullPath();
			// The first segment of a workspace full path is the project name, for example "Web"
			// for /Web/.settings/org.eclipse.wst.common.component.
			String projectName = fullPath.segment(0);
			if (!projects.contains(projectName)) {
				projects.add(projectName);
				applicableDeltas.add(nextDelta);
			}
		}
  		}
  	}
    
    return applicableDeltas;
  }
}
