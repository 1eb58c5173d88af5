package com.bea.workshop.web.project.core.taglib.contrib;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;
import com.bea.workshop.web.project.core.util.IWebProjectDelta;
import com.bea.workshop.web.project.core.util.WebProjectDeltaAdapter;
import com.bea.workshop.web.project.core.util.WebProjectManager;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * This contributor removes the complete web project when its component file is moved or removed.
 */
public class RemoveWebProjectTLDContributor extends AbstractWTPComponentsListener
{
    public RemoveWebProjectTLDContributor(String name, String id, int priority, WebProjectManager webProjectManager)
    {
        super(name, id, priority, webProjectManager);
    }

    public void getInitialContributions(IPath resourcePath)
    {
    }

    /**
     * The first segment names the project; for example, /Proj/x gives Proj. The workspace returns
     * a project handle even when the project no longer exists, so the delta can still be built
     * after removal.
     */
    public IWebProjectDelta getUpdatedContributions(IPath resourcePath)
    {
        assert resourcePath != null;

        // remove this web project
        String projectName = resourcePath.segment(0);
        LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "REMOVING WEB PROJECT: " + projectName);
        _webProjectManager.removeWebProject(projectName);
        LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "FINISHED REMOVING WEB PROJECT");

        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        return new WebProjectDeltaAdapter(project, IWebProjectDelta.PROJECT_REMOVED);
    }

    /**
     * Keeps only removals of the component file that were moves or plain deletes. Added or changed
     * deltas, and removals with other flags, are dropped. Each kept delta removes the whole web
     * project.
     */
    public Collection<IResourceDelta> getApplicableDeltas(Collection<IResourceDelta> leafDeltas)
    {
        // iterate over all the deltas, collecting only those that apply
        ArrayList<IResourceDelta> applicableDeltas = new ArrayList<IResourceDelta>(leafDeltas.size());
        for (IResourceDelta nextDelta : leafDeltas)
        {
            // debug output
            LoggingService.logDebug(WebProjectCorePlugin.getDefault(), streamResourceDelta(nextDelta));

            // is the resource the component file of a web project
            if (isWTPComponentsFile(nextDelta))
            {
                // was the WEB Project change a MOVE or a REMOVE
                if (isKindRemoved(nextDelta))
                {
                    if (isFlagMovedTo(nextDelta) || isFlagNoChange(nextDelta))
                    {
                        // add the delta
                        applicableDeltas.add(nextDelta);
                        LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "(+) ADDED --> " + nextDelta.toString());
                    }
                }
            }
        }

        return applicableDeltas;
    }
}
