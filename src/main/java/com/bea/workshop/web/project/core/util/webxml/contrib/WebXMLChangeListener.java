/*
 * Filters resource deltas down to web.xml files sitting directly in a WEB-INF folder, keeping at
 * most one per project, and for each such path refreshes the owning web project's web.xml data and
 * reports a WEBXML_UPDATED delta. getInitialContributions runs the same refresh but discards the
 * delta.
 */
package com.bea.workshop.web.project.core.util.webxml.contrib;

import com.bea.workshop.web.project.core.util.IWebProjectDelta;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectDeltaAdapter;
import com.bea.workshop.web.project.core.util.WebProjectManager;
import com.bea.workshop.web.project.core.util.contrib.AbstractWebProjectChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;

public class WebXMLChangeListener extends AbstractWebProjectChangeListener {
	public WebXMLChangeListener(String name, String id, int priority,
			WebProjectManager webProjectManager) {
		super(name, id, priority, webProjectManager);
	}

	@Override
	public Collection<IResourceDelta> getApplicableDeltas(
			Collection<IResourceDelta> leafDeltas) {

		ArrayList<IResourceDelta> applicableDeltas = new ArrayList<IResourceDelta>(
				leafDeltas.size());
		// Projects already represented in the result, so several web.xml deltas in one project
		// yield a single entry.
		HashSet<String> projects = new HashSet<String>(leafDeltas.size());

		for (IResourceDelta nextDelta : leafDeltas) {
			
			if (isWebXMLFile(nextDelta) && isWebINFChild(nextDelta)) {
				boolean add = false;
				// A delta passes if isFlagContent and isKindChanged both hold, or if isKindAdded
				// holds together with isFlagNoChange or isFlagMovedFrom; any other combination is
				// ignored.
				if (isFlagContent(nextDelta) && isKindChanged(nextDelta)) {
					add = true;
				} else if (isKindAdded(nextDelta) && (isFlagNoChange(nextDelta) || isFlagMovedFrom(nextDelta))){
					add = true;
				}
				
				if (add) {
					IPath targetProjectPath = nextDelta.getFullPath();
					// The first segment of a workspace full path is the project, e.g.
					// /shop/WebContent/WEB-INF/web.xml gives shop.
					String projectName = targetProjectPath.segment(0);
					
					if (!projects.contains(projectName)){
		    			projects.add(projectName);
		    			applicableDeltas.add(nextDelta);
					}
				}
			}
		}
		
		return applicableDeltas;
	}
	
	@Override
	public void getInitialContributions(IPath resourcePath) {
		getUpdatedContributions(resourcePath);
	}
	
	@Override
	public IWebProjectDelta getUpdatedContributions(IPath resourcePath) {
		WebProject webProject = getResourceWebProject(resourcePath);
		IWebProjectDelta delta = null;

		if (webProject != null) {
			webProject.refreshWebXMLInfo();
			delta = new WebProjectDeltaAdapter(webProject.getParentProject(),
					IWebProjectDelta.WEBXML_UPDATED);

		}
		return delta;
	}

	private boolean isWebINFChild(final IResourceDelta delta) {
		boolean isWebINFChild = false;

		IPath projRelPath = delta.getProjectRelativePath();

		// For WebContent/WEB-INF/web.xml the parent's last segment is WEB-INF, so true; a
		// project-root WEB-INF/web.xml has only two segments and fails. The folder match is
		// case-sensitive.
		if (projRelPath.segmentCount() >= 3) {
			IPath noLastSegment = projRelPath.removeLastSegments(1);
			String containerName = noLastSegment.lastSegment();
			isWebINFChild = containerName.equals("WEB-INF");
		}

		return isWebINFChild;
	}

	private boolean isWebXMLFile(IResourceDelta delta) {
		boolean isWebXMLFile = false;

		if (isTypeFile(delta)) {
			IResource resource = delta.getResource();
			// Only files count, and the name match ignores case, so WEB.XML also qualifies.
			isWebXMLFile = "web.xml"
					.equalsIgnoreCase(resource.getName());
		}

		return isWebXMLFile;
	}
}
