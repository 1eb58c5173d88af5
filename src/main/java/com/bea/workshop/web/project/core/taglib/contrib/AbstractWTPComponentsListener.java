/*
 * Base class for web project change listeners that need to spot deltas on a project's component
 * file. Subclasses inherit the manager wiring from the parent constructor and call
 * isWTPComponentsFile while they filter deltas.
 */
package com.bea.workshop.web.project.core.taglib.contrib;

import com.bea.workshop.web.project.core.util.WebProjectManager;
import com.bea.workshop.web.project.core.util.component.IComponentFile;
import com.bea.workshop.web.project.core.util.contrib.AbstractWebProjectChangeListener;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;

/**
 * This abstract class contributes <code>.wtpcomponents</code> file listeners.
 * 
 * @see AbstractWebProjectChangeListener
 * 
 */
public abstract class AbstractWTPComponentsListener extends AbstractWebProjectChangeListener
{

    public AbstractWTPComponentsListener(String name, String id, int priority, WebProjectManager webProjectManager)
    {
        super(name, id, priority, webProjectManager);
    }

    protected boolean isWTPComponentsFile(IResourceDelta delta)
    {
        // Deltas for folders, projects or the workspace root stay false.
        boolean isWTPComponents = false;

        if (isTypeFile(delta))
        {
            IResource resource = delta.getResource();
            IPath resourcePath = resource.getProjectRelativePath();
            // The whole project-relative path is compared against each constant, so a match
            // depends on the constant equaling that full path, not just a file name or extension.
            isWTPComponents = IComponentFile.WTPCOMPONENTS_EXTENSION_15.equals(resourcePath) ||  IComponentFile.WTPCOMPONENTS_EXTENSION_10.equals(resourcePath);
        }

        return isWTPComponents;
    }
}
