/*
 * Adds a web module's dependency on another module through the module core, deploying that module
 * under /WEB-INF/lib.
 */
package com.bea.workshop.common.util.wtp;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

public final class J2EEProjectDependencyUtil
{
    /**
     * Where a web module deploys the modules it depends on.
     */
    private static final IPath WEB_LIB_PATH = new Path("/WEB-INF/lib"); //$NON-NLS-1$

    private J2EEProjectDependencyUtil()
    {
    }

    /**
     * Makes the web module depend on the utility (or EJB) module; a dependency that is there
     * already is not added again.
     */
    public static void addModuleDependency(IVirtualComponent webComponent, IVirtualComponent utilityComponent,
            IProgressMonitor monitor)
    {
        // The monitor must not be null; the work is reported as a single unit, which is done once
        // the reference is added.
        monitor.beginTask("", 1); //$NON-NLS-1$
        // The reference places the utility component under WEB_LIB_PATH in the web module's
        // deployment.
        IVirtualReference reference = ComponentCore.createReference(webComponent, utilityComponent, WEB_LIB_PATH);
        webComponent.addReferences(new IVirtualReference[] { reference });
        monitor.done();
    }
}
