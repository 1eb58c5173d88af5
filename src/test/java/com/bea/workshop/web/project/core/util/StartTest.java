/*
 * Checks start-up: after TestWorkspace.start, the started project's tag library is indexed, and
 * WebProjectListenerRegistry returns exactly five contributors in one cached collection. The
 * second test registers an extension with no priority at runtime, which is not persisted. It
 * clears the registry's cached instance so the registry is read again, and checks that the new
 * contributor sorts last with priority 999999. The cached instance and the extension are put back
 * afterwards so other tests see the original five.
 */
package com.bea.workshop.web.project.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.web.project.core.TestWorkspace;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;
import com.bea.workshop.web.project.core.taglib.contrib.RemoveWebProjectTLDContributor;
import com.bea.workshop.web.project.core.taglib.contrib.WEBINFJARTLDContributor;
import com.bea.workshop.web.project.core.taglib.contrib.WEBINFTLDContributor;
import com.bea.workshop.web.project.core.util.contrib.AbstractWebProjectChangeListener;
import com.bea.workshop.web.project.core.util.contrib.RescanWebProjectContributor;
import com.bea.workshop.web.project.core.util.webxml.contrib.WebXMLChangeListener;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.internal.registry.ExtensionRegistry;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;

public class StartTest
{
    @Test
    public void startIndexesTheWorkspaceThroughEachContributorOnce() throws Exception
    {
        TestWorkspace.start();
        WebProject webProject = WebProjectManager.getWebProject(TestWorkspace.project(TestWorkspace.STARTED_PROJECT));
        // The test waits for the project's first index update before querying its tag libraries.
        WebProjectManager.waitForFirstUpdate(webProject);

        assertEquals("/WEB-INF/tags/started.tld", webProject.findTagLib(TestWorkspace.STARTED_URI).getRelativeLocation());

        // A null manager is passed here, and the same cached collection must come back each time.
        Collection<AbstractWebProjectChangeListener> listeners = WebProjectListenerRegistry.getListeners(null);
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (AbstractWebProjectChangeListener listener : listeners)
        {
            classes.add(listener.getClass());
            assertNotNull(listener.getName());
        }
        assertEquals(new HashSet<Class<?>>(Arrays.asList(WEBINFTLDContributor.class, WEBINFJARTLDContributor.class,
                RemoveWebProjectTLDContributor.class, RescanWebProjectContributor.class, WebXMLChangeListener.class)),
                new HashSet<Class<?>>(classes));
        // The size check, added to the set equality, rules out a contributor being listed twice.
        assertEquals(5, classes.size());
        assertSame(listeners, WebProjectListenerRegistry.getListeners(null));
    }

    @Test
    public void aContributorWithoutPriorityGetsTheLowest() throws Exception
    {
        TestWorkspace.start();
        TestWorkspace.waitForJobs();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        // Adding a contribution at runtime needs the registry's temporary user token, which only
        // the internal ExtensionRegistry type exposes.
        Object token = ((ExtensionRegistry) registry).getTemporaryUserToken();
        String point = WebProjectListenerRegistry.TAGLIB_CONTRIBUTORS_EXTENSION_POINT_ID;
        // The contributor element has no priority attribute and reuses the rescan contributor
        // class. The false argument keeps the contribution from being persisted.
        assertTrue(registry.addContribution(new ByteArrayInputStream(("<plugin><extension id=\"nopriority\" point=\"" + point
                + "\"><contributor id=\"nopriority\" name=\"n\" class=\"" + RescanWebProjectContributor.class.getName()
                + "\"/></extension></plugin>").getBytes()), ContributorFactoryOSGi.createContributor(
                Platform.getBundle(WebProjectCorePlugin.PLUGIN_ID)), false, null, null, token));
        // A registry read anew while no scan runs, the started one put back after
        Field instance = WebProjectListenerRegistry.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        Object started = instance.get(null);
        // With the cached instance cleared, getListeners must read the registry again and pick up
        // the new extension.
        instance.set(null, null);
        try
        {
            List<Integer> priorities = new ArrayList<Integer>();
            for (AbstractWebProjectChangeListener listener : WebProjectListenerRegistry.getListeners(TestWorkspace.manager()))
            {
                priorities.add(listener.getPriority());
            }
            // The five built-in contributors sort by priority from 10 to 50, and the contributor
            // without priority comes last at 999999.
            assertEquals(Arrays.asList(10, 20, 30, 40, 50, 999999), priorities);
        }
        finally
        {
            // The started registry and the extension are restored even when the assertion fails.
            instance.set(null, started);
            registry.removeExtension(registry.getExtension(point, WebProjectCorePlugin.PLUGIN_ID + ".nopriority"), token);
        }
    }
}
