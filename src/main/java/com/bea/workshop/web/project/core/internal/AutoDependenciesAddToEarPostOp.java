package com.bea.workshop.web.project.core.internal;

import com.bea.workshop.common.util.wtp.J2EEProjectDependencyUtil;
import com.bea.workshop.common.util.wtp.WtpProjectUtil;
import com.bea.workshop.web.project.core.AutoDependenciesPreference;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.datamodel.properties.ICreateReferenceComponentsDataModelProperties;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;

/**
 * Makes dependencies between a dynamic web project and the utility or EJB modules which may have been added to the parent Enterprise
 * Application Project (ear)
 * 
 * <p>
 * Eg., If Dynamic Web Project <b>WebProject</b> is part of an Enterprise Application Project <b>EarProject</b>, and an
 * EJB Module <b>EjbProject</b> is added to <b>EarProject</b>, <b>EjbProject</b> is added as a module dependency of
 * <b>WebProject</b>, unless <b>WebProject</b> is referenced by more than one Enterprise Application Project.
 * 
 */
public final class AutoDependenciesAddToEarPostOp extends AbstractDataModelOperation
{
    public AutoDependenciesAddToEarPostOp()
    {
    }

    /**
     * Runs only when the auto-dependency preference is on. The source is the ear and the targets
     * are the modules just referenced by it; null targets are skipped. Always reports OK, even
     * when nothing was added.
     */
    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
    {
        if (AutoDependenciesPreference.getValue())
        {
            // Get the source component (the ear project)
            IVirtualComponent earComponent = getSourceComponent();
            if (earComponent != null)
            {
                //Get the target components
                for (IVirtualComponent moduleComponent : getTargetComponents())
                {
                    if (moduleComponent != null)
                    {
                        handle(earComponent, moduleComponent);
                    }
                }
            }
        }

        return Status.OK_STATUS;
    }

    /**
     * Dependencies added here are not reversed by undo or redo.
     */
    @Override
    public boolean canRedo()
    {
        return false;
    }

    @Override
    public boolean canUndo()
    {
        return false;
    }

    /**
     * Dependencies always point from a web module to a utility or EJB module. A new web module
     * pulls in every utility and EJB project already in the ear. A new utility or EJB module is
     * pushed into every web project in it. Other module types change nothing.
     */
    private static void handle(IVirtualComponent earComponent, IVirtualComponent moduleComponent) throws ExecutionException
    {
        IProject earProject = earComponent.getProject();
        IProject moduleProject = moduleComponent.getProject();

        /*
         * If 'moduleProject':
         * - is a Dynamic Web Project: then add all the utility and EJB projects referenced by the 'earProject' as dependencies of
         * 'moduleProject'.
         * - is a Utility JAR or an EJB Project, then add 'moduleProject' as a dependency of all dynamic web projects
         * referenced by 'earProject'
         */
        if (WtpProjectUtil.isDynamicWebProject(moduleProject))
        {
            IProject[] otherProjectsInEar = WtpProjectUtil.findProjectsReferencedByEar(earProject);
            for (IProject otherProjectInEar : otherProjectsInEar)
            {
                if (WtpProjectUtil.isUtilityProject(otherProjectInEar) || WtpProjectUtil.isEJBProject(otherProjectInEar))
                {
                    // make utility JAR a dependency of WEB module
                    IVirtualComponent comp = ComponentCore.createComponent(otherProjectInEar);
                    addAutoDependency(moduleComponent, comp);
                }
            }
        }
        else if (WtpProjectUtil.isUtilityProject(moduleProject) || WtpProjectUtil.isEJBProject(moduleProject))
        {
            IProject[] otherProjectsInEar = WtpProjectUtil.findProjectsReferencedByEar(earProject);
            for (IProject otherProjectInEar : otherProjectsInEar)
            {
                if (WtpProjectUtil.isDynamicWebProject(otherProjectInEar))
                {
                    // add this utility JAR module as a dependency, for all web modules in EAR
                    IVirtualComponent comp = ComponentCore.createComponent(otherProjectInEar);
                    addAutoDependency(comp, moduleComponent);
                }
            }
        }
    }

    /**
     * Skipped when the web project is referenced by more than one ear. For example, a project
     * listed in two ears gives size 2, and no dependency is added. Zero or one ear proceeds.
     */
    private static void addAutoDependency(IVirtualComponent webComponent, IVirtualComponent utilComponent) throws ExecutionException
    {
        // only have to add the utility JAR project as a dependency of WebModule(s)
        // if they are only utilized within one EAR project
        if (WtpProjectUtil.findReferencingEarProjects(webComponent.getProject()).size() > 1)
        {
            return;
        }

        // Progress is not reported to the operation's own monitor.
        J2EEProjectDependencyUtil.addModuleDependency(webComponent, utilComponent, new NullProgressMonitor());
    }

    @SuppressWarnings("unchecked")
    private List<IVirtualComponent> getTargetComponents()
    {
        return (List<IVirtualComponent>) model.getProperty(ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT_LIST);
    }

    private IVirtualComponent getSourceComponent()
    {
        return (IVirtualComponent) model.getProperty(ICreateReferenceComponentsDataModelProperties.SOURCE_COMPONENT);
    }
}
