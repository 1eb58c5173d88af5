/*
 * Boots an OSGi framework for the tests and the example run, then starts the host bundles in a
 * fixed order and every other startable bundle after them. The plug-in is held back so callers can
 * open projects first. The framework is kept in a static field that bundle and startPlugin read,
 * so start must run before either, and openProject needs the workspace that core.resources
 * provides.
 */
package com.bea.workshop.web.project.core;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * A headless Eclipse runtime: Equinox started through Atomos from the class path, so every jar or
 * folder on it with a bundle manifest is a bundle (the plug-in and the stand-in in stubs/ among
 * them), and classes are shared with the caller. One runtime per JVM.
 */
public final class EclipseRuntime
{
    /**
     * Started first and in this order: core.resources needs scr for its content types and the
     * preferences service.
     */
    private static final String[] HOST_BUNDLES = { "org.apache.felix.scr", "org.eclipse.equinox.common",
            "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences", "org.eclipse.core.runtime",
            "org.eclipse.core.resources" };

    /**
     * Set by start; null until then.
     */
    private static Framework _framework;

    private EclipseRuntime()
    {
    }

    /**
     * Starts the runtime on the workspace folder, with a fresh configuration area, and the host's
     * bundles. The plug-in's bundle is left to startPlugin.
     */
    public static synchronized void start(File workspace) throws Exception
    {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("osgi.instance.area", workspace.toURI().toString());
        // A fresh configuration area on each start keeps cached bundle state from earlier runs
        // out.
        properties.put("osgi.configuration.area", Files.createTempDirectory("osgi-configuration").toUri().toString());
        // Atomos must not start the class path bundles itself, so the order below decides
        // activation.
        properties.put(Atomos.ATOMOS_CONTENT_START, "false");
        _framework = Atomos.newAtomos().newFramework(properties);
        _framework.start();
        // Resolves every installed bundle at once; a bundle left unresolved is not started by the
        // loop below.
        _framework.adapt(FrameworkWiring.class).resolveBundles(null);
        for (String name : HOST_BUNDLES)
        {
            bundle(name).start();
        }
        // Eclipse activates the other bundles lazily, when a class is first loaded through them;
        // here classes come from the class path, so they are activated now.
        for (Bundle next : _framework.getBundleContext().getBundles())
        {
            // STARTING also covers a bundle waiting for lazy activation. Fragments are skipped
            // because they cannot be started, and the plug-in is held back for startPlugin.
            boolean startable = (next.getState() & (Bundle.RESOLVED | Bundle.STARTING)) != 0
                    && next.getHeaders().get("Fragment-Host") == null;
            if (startable && !WebProjectCorePlugin.PLUGIN_ID.equals(next.getSymbolicName()))
            {
                next.start();
            }
        }
    }

    /**
     * Starts the plug-in's bundle, then calls earlyStartup() as the workbench does.
     */
    public static void startPlugin() throws BundleException
    {
        bundle(WebProjectCorePlugin.PLUGIN_ID).start();
        WebProjectCorePlugin.getDefault().earlyStartup();
    }

    /**
     * Creates and opens, in the workspace, the project whose folder (with its .project) is given.
     */
    public static IProject openProject(File folder) throws Exception
    {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProjectDescription description = workspace.loadProjectDescription(new Path(new File(folder, ".project").getAbsolutePath()));
        File defaultLocation = workspace.getRoot().getLocation().append(description.getName()).toFile();
        // Canonical files are compared, so links and relative parts do not matter; only a folder
        // outside the default location under the workspace root gets an explicit location.
        if (!defaultLocation.getCanonicalFile().equals(folder.getCanonicalFile()))
        {
            description.setLocation(new Path(folder.getAbsolutePath()));
        }
        IProject project = workspace.getRoot().getProject(description.getName());
        project.create(description, null);
        project.open(null);
        return project;
    }

    private static Bundle bundle(String symbolicName)
    {
        for (Bundle next : _framework.getBundleContext().getBundles())
        {
            if (symbolicName.equals(next.getSymbolicName()))
            {
                return next;
            }
        }
        // Bundles are searched linearly by symbolic name, and a name with no bundle fails at once.
        throw new IllegalStateException("No bundle " + symbolicName + " on the class path");
    }
}
