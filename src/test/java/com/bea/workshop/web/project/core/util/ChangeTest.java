/*
 * Checks how WebProjectManager reacts to workspace changes. The changes covered are TLDs and jars
 * under WEB-INF, web.xml edits, component file edits or deletion, changes batched into one
 * workspace operation, and explicit remove and rescan calls. Each test asks scannedWebProject for
 * a project, which waits out the initial scan and clears the recorded deltas. The test then
 * changes files, waits for jobs, and checks both the tag library index and the deltas the listener
 * recorded. heard() keeps only the deltas for one project, so events of other projects in the
 * shared workspace do not disturb the assertions.
 */
package com.bea.workshop.web.project.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.web.project.core.TestWorkspace;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ChangeTest
{
    /**
     * This is the project-relative WEB-INF path for projects whose web root is /WebContent, as the
     * found relative location /WEB-INF/tags/x.tld confirms.
     */
    private static final String WEB_INF = "WebContent/WEB-INF/";

    /** Held here, since the manager holds its listeners weakly. */
    private final List<IWebProjectDelta> _heard = Collections.synchronizedList(new ArrayList<IWebProjectDelta>());
    /**
     * The listener records every delta it is given into the synchronized list, whatever thread
     * delivers it.
     */
    private final IWebProjectChangedListener _listener = new IWebProjectChangedListener()
    {
        public void webProjectUpdated(IWebProjectDelta delta)
        {
            _heard.add(delta);
        }
    };

    @BeforeClass
    public static void start() throws Exception
    {
        TestWorkspace.start();
    }

    @Before
    public void listen()
    {
        // The listener is added before each test, and each test instance has its own listener and
        // list.
        WebProjectManager.addTLDIndexingListener(_listener);
    }

    @After
    public void waitForTheLastJobs() throws Exception
    {
        TestWorkspace.waitForJobs();
    }

    @Test
    public void aTldAddedChangedOrDeletedUnderWebInfIsIndexedAgain() throws Exception
    {
        IProject project = scannedWebProject("tldchanges");
        WebProject webProject = WebProjectManager.getWebProject(project);

        // write() waits for jobs, so the index and the single TAGLIBS_UPDATED delta are settled
        // before the assertions.
        write(project, WEB_INF + "tags/x.tld", TestWorkspace.tld("urn:x1", "a"));
        assertEquals("/WEB-INF/tags/x.tld", webProject.findTagLib("urn:x1").getRelativeLocation());
        assertEquals(Collections.singletonList(IWebProjectDelta.TAGLIBS_UPDATED), heard(project));

        // Rewriting the same file with a new URI replaces the old entry instead of adding a second
        // one.
        write(project, WEB_INF + "tags/x.tld", TestWorkspace.tld("urn:x2", "a"));
        assertNull(webProject.findTagLib("urn:x1"));
        assertNotNull(webProject.findTagLib("urn:x2"));

        // A delete bypasses write(), so the wait for jobs is done explicitly.
        project.getFile(WEB_INF + "tags/x.tld").delete(true, null);
        TestWorkspace.waitForJobs();
        assertNull(webProject.findTagLib("urn:x2"));
    }

    @Test
    public void aJarCopiedIntoWebInfLibIsIndexedAndItsRemovalDropsIt() throws Exception
    {
        IProject project = scannedWebProject("jarchanges");
        WebProject webProject = WebProjectManager.getWebProject(project);

        TestWorkspace.write(project, WEB_INF + "lib/t.jar", TestWorkspace.jar("META-INF/t.tld", TestWorkspace.tld("urn:jar", "a")));
        TestWorkspace.waitForJobs();
        assertNotNull(webProject.findTagLib("urn:jar"));

        project.getFile(WEB_INF + "lib/t.jar").delete(true, null);
        TestWorkspace.waitForJobs();
        assertNull(webProject.findTagLib("urn:jar"));
    }

    @Test
    public void aChangedWebXmlIsReadAgainAndHeard() throws Exception
    {
        IProject project = scannedWebProject("webxmlchanges");
        WebProject webProject = WebProjectManager.getWebProject(project);
        // The mapped TLD is written first and its delta is cleared, so only the web.xml change is
        // heard afterwards.
        write(project, WEB_INF + "mapped.tld", TestWorkspace.tld("urn:mapped", "a"));
        _heard.clear();

        write(project, WEB_INF + "web.xml", "<web-app><taglib><taglib-uri>/m</taglib-uri>"
                + "<taglib-location>/WEB-INF/mapped.tld</taglib-location></taglib></web-app>");
        // The web.xml mappings are only those the change listener has read.
        assertNotNull(webProject.findTagLib("/m"));
        // Only WEBXML_UPDATED is expected, with no TAGLIBS_UPDATED for the web.xml change.
        assertEquals(Collections.singletonList(IWebProjectDelta.WEBXML_UPDATED), heard(project));
    }

    @Test
    public void aChangedOrAddedComponentFileRescansTheProject() throws Exception
    {
        IProject project = scannedWebProject("rescanned");
        WebProject webProject = WebProjectManager.getWebProject(project);
        // web/WEB-INF lies outside the current /WebContent root, so r.tld is not indexed yet.
        write(project, "web/WEB-INF/r.tld", TestWorkspace.tld("urn:r", "a"));
        assertNull(webProject.findTagLib("urn:r"));

        // The new component file moves the root to /web with context root "moved". The project is
        // rescanned, and r.tld becomes visible.
        write(project, ".settings/org.eclipse.wst.common.component", TestWorkspace.component("rescanned", "/web", "moved"));
        assertNotNull(webProject.findTagLib("urn:r"));
        assertEquals(new Path("/web"), webProject.getWebAppRoot());
        assertEquals("moved", webProject.getWebAppContextRoot());

        // The project is written with no component file, so it has no web module even though c.tld
        // is already on disk. Adding the component file later makes the manager scan it.
        File folder = TestWorkspace.writeProject("componentadded", "jst.web", null, false);
        TestWorkspace.write(folder, WEB_INF + "c.tld", TestWorkspace.tld("urn:c", "a"));
        IProject added = TestWorkspace.open(folder);
        WebProject addedWebProject = WebProjectManager.getWebProject(added);
        TestWorkspace.waitForJobs();
        assertFalse(addedWebProject.containsWebModule());
        write(added, ".settings/org.eclipse.wst.common.component", TestWorkspace.component("componentadded", "/WebContent", "c"));
        assertNotNull(addedWebProject.findTagLib("urn:c"));
    }

    @Test
    public void aDeletedComponentFileRemovesTheWebProject() throws Exception
    {
        IProject project = scannedWebProject("removed");
        WebProject webProject = WebProjectManager.getWebProject(project);
        // The count is taken before the component file is deleted, so it can drop by exactly one.
        int count = WebProjectManager.getWebProjectCount();

        project.getFile(".settings/org.eclipse.wst.common.component").delete(true, null);
        TestWorkspace.waitForJobs();
        assertEquals(Collections.singletonList(IWebProjectDelta.PROJECT_REMOVED), heard(project));
        assertEquals(count - 1, WebProjectManager.getWebProjectCount());
        // After removal the manager builds a new instance on request, and that instance has no web
        // module because the component file is gone.
        WebProject rebuilt = WebProjectManager.getWebProject(project);
        assertNotSame(webProject, rebuilt);
        assertFalse(rebuilt.containsWebModule());
    }

    @Test
    public void theChangesOfOneOperationGiveOneDeltaPerProject() throws Exception
    {
        final IProject first = scannedWebProject("together1");
        final IProject second = scannedWebProject("together2");
        // A workspace runnable batches the three writes into one change notification. The first
        // project gets one delta with both flags OR'd together, and the second gets one
        // TAGLIBS_UPDATED.
        ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable()
        {
            public void run(IProgressMonitor monitor)
            {
                try
                {
                    TestWorkspace.write(first, WEB_INF + "a.tld", TestWorkspace.tld("urn:t1", "a"));
                    TestWorkspace.write(first, WEB_INF + "web.xml", "<web-app/>");
                    TestWorkspace.write(second, WEB_INF + "b.tld", TestWorkspace.tld("urn:t2", "a"));
                }
                catch (Exception e)
                {
                    // run() cannot throw checked exceptions, so they are wrapped to surface as a
                    // failure.
                    throw new IllegalStateException(e);
                }
            }
        }, null);
        TestWorkspace.waitForJobs();
        assertEquals(Collections.singletonList(IWebProjectDelta.TAGLIBS_UPDATED | IWebProjectDelta.WEBXML_UPDATED), heard(first));
        assertEquals(Collections.singletonList(IWebProjectDelta.TAGLIBS_UPDATED), heard(second));
    }

    @Test
    public void aProjectOpenedAfterStartIsScannedAndTheManagerAnswers() throws Exception
    {
        File folder = TestWorkspace.writeProject("later", "jst.web", TestWorkspace.component("later", "/WebContent", "later"), false);
        TestWorkspace.write(folder, WEB_INF + "l.tld", TestWorkspace.tld("urn:later", "a"));
        IProject project = TestWorkspace.open(folder);
        TestWorkspace.waitForJobs();
        // The name listing holds a " - later\n" line once the project is known to the manager.
        assertTrue(WebProjectManager.streamWebProjectNames().toString().contains(" - later\n"));
        assertNotNull(WebProjectManager.getWebProject(project).findTagLib("urn:later"));

        WebProjectManager manager = TestWorkspace.manager();
        int count = WebProjectManager.getWebProjectCount();
        // removeWebProject answers true when it removes the project and false when it is already
        // gone.
        assertTrue(manager.removeWebProject("later"));
        assertFalse(manager.removeWebProject("later"));
        assertEquals(count - 1, WebProjectManager.getWebProjectCount());

        _heard.clear();
        // The rescan adds the project back and reports both flags in a single delta.
        manager.rescanWebProject(project, true);
        TestWorkspace.waitForJobs();
        assertEquals(count, WebProjectManager.getWebProjectCount());
        assertEquals(Collections.singletonList(IWebProjectDelta.TAGLIBS_UPDATED | IWebProjectDelta.WEBXML_UPDATED), heard(project));
        assertNotNull(WebProjectManager.getWebProject(project).findTagLib("urn:later"));
    }

    @Test
    public void aChangeThatNoContributorClaimsLeavesNoCollectorBehind() throws Exception
    {
        IProject project = scannedWebProject("unclaimed");
        write(project, "notes.txt", "a note");
        // The private _eventCollectors map is read by reflection. After a change that no
        // contributor handles, it must be empty and nothing must be heard.
        Field collectors = WebProjectManager.class.getDeclaredField("_eventCollectors");
        collectors.setAccessible(true);
        assertTrue(((Map<?, ?>) collectors.get(TestWorkspace.manager())).isEmpty());
        assertTrue(heard(project).isEmpty());
    }

    /** A web project opened and scanned, with nothing heard of it yet. */
    private IProject scannedWebProject(String name) throws Exception
    {
        IProject project = TestWorkspace.webProject(name, false);
        // Asking for the web project makes the manager scan it. The wait lets that scan finish, so
        // its deltas are cleared before the test acts.
        WebProjectManager.getWebProject(project);
        TestWorkspace.waitForJobs();
        _heard.clear();
        return project;
    }

    private static void write(IProject project, String path, String text) throws Exception
    {
        TestWorkspace.write(project, path, text);
        TestWorkspace.waitForJobs();
    }

    private List<Integer> heard(IProject project)
    {
        List<Integer> types = new ArrayList<Integer>();
        // Iterating a synchronized list requires holding its lock, or a delta added by another
        // thread could break the loop.
        synchronized (_heard)
        {
            for (IWebProjectDelta delta : _heard)
            {
                if (delta.getProject().equals(project))
                {
                    types.add(delta.getType());
                }
            }
        }
        return types;
    }
}
