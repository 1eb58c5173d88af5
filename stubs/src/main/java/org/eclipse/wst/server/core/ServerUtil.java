/*
 * Stand-in for Web Tools' server core: the deployable modules of the workspace.
 */
package org.eclipse.wst.server.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class ServerUtil
{
    /**
     * One module per workspace project that has a component and the facet named by the module
     * type (for example jst.web), named after its component.
     */
    public static IModule[] getModules(String moduleType)
    {
        List<IModule> modules = new ArrayList<IModule>();
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
        {
            final IVirtualComponent component = ComponentCore.createComponent(project);
            if (component != null && hasFacet(project, moduleType))
            {
                // Each module here answers only getName. The library builds modules through
                // registered module factories rather than by checking facets.
                modules.add(new IModule()
                {
                    public String getName()
                    {
                        return component.getName();
                    }
                });
            }
        }
        return modules.toArray(new IModule[modules.size()]);
    }

    private static boolean hasFacet(IProject project, String facetId)
    {
        try
        {
            IFacetedProject facetedProject = ProjectFacetsManager.create(project);
            return facetedProject != null && ProjectFacetsManager.isProjectFacetDefined(facetId)
                    && facetedProject.hasProjectFacet(ProjectFacetsManager.getProjectFacet(facetId));
        }
        catch (CoreException ce)
        {
            return false;
        }
    }
}
