/*
 * Answers module-type questions by checking for an installed facet id, and walks module references
 * in both directions: from an ear down to the projects it references, and from a module up to the
 * ear projects that reference it. Every check goes through hasFacet, which reads the project's
 * faceted view and reports false for a project that has none or whose facets cannot be read.
 */
package com.bea.workshop.common.util.wtp;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * Tells Java EE module projects apart by their facets, and follows the references between
 * modules through the module core.
 */
public final class WtpProjectUtil
{
    public static final String FACET_WEB = "jst.web"; //$NON-NLS-1$
    public static final String FACET_UTILITY = "jst.utility"; //$NON-NLS-1$
    public static final String FACET_EJB = "jst.ejb"; //$NON-NLS-1$
    public static final String FACET_EAR = "jst.ear"; //$NON-NLS-1$

    private WtpProjectUtil()
    {
    }

    public static boolean isDynamicWebProject(IProject project)
    {
        return hasFacet(project, FACET_WEB);
    }

    public static boolean isUtilityProject(IProject project)
    {
        return hasFacet(project, FACET_UTILITY);
    }

    public static boolean isEJBProject(IProject project)
    {
        return hasFacet(project, FACET_EJB);
    }

    /**
     * The projects of the modules that the ear's module references; empty when it has no module.
     */
    public static IProject[] findProjectsReferencedByEar(IProject earProject)
    {
        // Projects are collected in the order of getReferences, and duplicates are not removed.
        List<IProject> projects = new ArrayList<IProject>();
        IVirtualComponent earComponent = ComponentCore.createComponent(earProject);
        // createComponent gives null for a project without a module, and then the empty array is
        // returned.
        if (earComponent != null)
        {
            for (IVirtualReference reference : earComponent.getReferences())
            {
                projects.add(reference.getReferencedComponent().getProject());
            }
        }
        return projects.toArray(new IProject[projects.size()]);
    }

    /**
     * The ear projects whose modules reference the project's module.
     */
    public static Collection<IProject> findReferencingEarProjects(IProject project)
    {
        Collection<IProject> earProjects = new ArrayList<IProject>();
        IVirtualComponent component = ComponentCore.createComponent(project);
        if (component != null)
        {
            // Only referencing components whose project carries the ear facet are kept; a web
            // module that references this one is skipped.
            for (IVirtualComponent referencing : component.getReferencingComponents())
            {
                if (hasFacet(referencing.getProject(), FACET_EAR))
                {
                    earProjects.add(referencing.getProject());
                }
            }
        }
        return earProjects;
    }

    private static boolean hasFacet(IProject project, String facetId)
    {
        boolean hasFacet = false;
        try
        {
            // create returns null for a project that is not faceted, which reads as no facet.
            IFacetedProject facetedProject = ProjectFacetsManager.create(project);
            hasFacet = facetedProject != null
                    && facetedProject.hasProjectFacet(ProjectFacetsManager.getProjectFacet(facetId));
        }
        catch (CoreException ce)
        {
            // A CoreException is logged and answers false, so callers never see it.
            LoggingService.logException(WebProjectCorePlugin.getDefault(), ce);
        }
        return hasFacet;
    }
}
