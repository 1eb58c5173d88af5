package com.bea.workshop.web.project.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.bea.workshop.web.project.core.TestWorkspace;
import com.bea.workshop.web.project.core.taglib.contrib.RemoveWebProjectTLDContributor;
import com.bea.workshop.web.project.core.taglib.contrib.WEBINFJARTLDContributor;
import com.bea.workshop.web.project.core.taglib.contrib.WEBINFTLDContributor;
import com.bea.workshop.web.project.core.util.contrib.AbstractWebProjectChangeListener;
import com.bea.workshop.web.project.core.util.contrib.RescanWebProjectContributor;
import com.bea.workshop.web.project.core.util.webxml.contrib.WebXMLChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startIndexesTheWorkspaceThroughEachContributorOnce() throws Exception
    {
        TestWorkspace.start();
        WebProject webProject = WebProjectManager.getWebProject(TestWorkspace.project(TestWorkspace.STARTED_PROJECT));
        WebProjectManager.waitForFirstUpdate(webProject);

        assertEquals("/WEB-INF/tags/started.tld", webProject.findTagLib(TestWorkspace.STARTED_URI).getRelativeLocation());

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
        assertEquals(5, classes.size());
        assertSame(listeners, WebProjectListenerRegistry.getListeners(null));
    }
}
