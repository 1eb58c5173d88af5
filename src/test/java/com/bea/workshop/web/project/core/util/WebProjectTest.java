/*
 * Checks what WebProject reports from a project's component file: web root, WEB-INF, context root,
 * variables and module. It checks the answers for plain, closed and missing projects, and that a
 * changed component file is read again. It checks the warning and null answers when no resource
 * maps to the root deploy path. It also checks that ensureOutputSourceFolder creates a derived
 * folder under build once, with one classpath entry and one component link. The helpers
 * sourceEntries() and occurrences() count raw classpath entries and text matches in the component
 * file.
 */
package com.bea.workshop.web.project.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.web.project.core.TestWorkspace;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebProjectTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        TestWorkspace.start();
    }

    @Test
    public void aWebProjectTellsItsWebFacts() throws Exception
    {
        IProject project = TestWorkspace.webProject("facts", true);
        WebProject webProject = WebProjectManager.getWebProject(project);

        // The manager caches the instance, so a second request returns the same object.
        assertSame(webProject, WebProjectManager.getWebProject(project));
        assertTrue(webProject.containsWebModule());
        assertEquals("facts", webProject.getWebAppContextRoot());
        assertEquals(new Path("/WebContent"), webProject.getWebAppRoot());
        assertEquals(new Path("/WebContent/WEB-INF"), webProject.getWEBINFPath());
        assertEquals(project.getFolder("WebContent/WEB-INF"), webProject.getWebInfFolder());
        // The full web app root starts with the project name and has no leading slash.
        assertEquals(new Path("facts/WebContent"), webProject.getFullWebAppRoot());
        assertEquals(project.getFolder("WebContent"), webProject.getWebAppRootContainer());
        assertEquals(new Path("pages/a.jsp"), webProject.getRelativePathFromWebAppRoot(project.getFile("WebContent/pages/a.jsp")));
        // A file outside the web root has no path relative to it, so the answer is null.
        assertNull(webProject.getRelativePathFromWebAppRoot(project.getFile("src/A.java")));
        Map<String, String> variables = webProject.getProjectVariables();
        assertEquals("src", variables.get(WebProject.VARIABLE_SOURCE_ROOT));
        assertEquals("/WebContent", variables.get(WebProject.VARIABLE_WEB_APP_ROOT));
        // The project root variable is the empty string, not null.
        assertEquals("", variables.get(WebProject.VARIABLE_PROJECT_ROOT));
        assertEquals("facts", webProject.getModule().getName());
        // The first segment of a workspace path names the project.
        assertEquals(project, WebProject.getResourceProject(new Path("/facts/WebContent/a.jsp")));
    }

    @Test
    public void plainClosedAndMissingProjectsHaveNoWebModule() throws Exception
    {
        IProject plain = TestWorkspace.open(TestWorkspace.writeProject("plain", null, null, false));
        WebProject webProject = WebProjectManager.getWebProject(plain);
        assertFalse(webProject.containsWebModule());
        assertNull(webProject.getWebAppContextRoot());
        assertNull(webProject.getModule());

        IProject closed = TestWorkspace.webProject("closed", false);
        closed.close(null);
        // A closed project, even one built directly without the manager, reports no web module.
        assertFalse(new WebProject(closed).containsWebModule());
        assertNull(new WebProject(closed).getModule());

        assertNull(WebProjectManager.getWebProject(TestWorkspace.project("missing")));
        assertNull(WebProject.getResourceProject(Path.EMPTY));
        assertNull(WebProject.getResourceProject(new Path("/missing/a.jsp")));
    }

    @Test
    public void theComponentFileIsReadAgainWhenItChanges() throws Exception
    {
        // Only the older .settings/.component file
        File folder = TestWorkspace.writeProject("older", "jst.web", null, false);
        TestWorkspace.write(folder, ".settings/.component", TestWorkspace.component("older", "/web", "old"));
        IProject project = TestWorkspace.open(folder);
        WebProject webProject = WebProjectManager.getWebProject(project);
        assertEquals(new Path("/web"), webProject.getWebAppRoot());
        assertEquals("old", webProject.getWebAppContextRoot());
        assertFalse(webProject.getProjectVariables().containsKey(WebProject.VARIABLE_SOURCE_ROOT));

        // No wait for jobs follows, so the very next getters already see the rewritten file.
        TestWorkspace.write(project, ".settings/.component", TestWorkspace.component("older", "/", "new"));
        assertEquals("new", webProject.getWebAppContextRoot());
        assertEquals(Path.ROOT, webProject.getWebAppRoot());
        // A root of "/" makes the web app root container the project itself.
        assertSame(project, webProject.getWebAppRootContainer());
    }

    @Test
    public void aWebModuleWithoutRootResourceWarnsAndAnswersNull() throws Exception
    {
        // The component file is written with no root mapping, so no resource maps to the "/"
        // deploy path.
        IProject project = TestWorkspace.open(TestWorkspace.writeProject("rootless", "jst.web",
                TestWorkspace.component("rootless", null, "rootless"), false));
        final List<String> warnings = new ArrayList<String>();
        ILogListener listener = new ILogListener()
        {
            public void logging(IStatus status, String plugin)
            {
                if (status.getSeverity() == IStatus.WARNING)
                {
                    warnings.add(status.getMessage());
                }
            }
        };
        // The log listener collects only warnings and is removed in the finally block, so it does
        // not outlive the test.
        Platform.addLogListener(listener);
        try
        {
            WebProject webProject = WebProjectManager.getWebProject(project);
            assertTrue(webProject.containsWebModule());
            assertNull(webProject.getWEBINFPath());
            assertNull(webProject.getWebInfFolder());
            assertNull(webProject.getFullWebAppRoot());
            assertNull(webProject.getRelativePathFromWebAppRoot(project.getFile("a.jsp")));
            // The wait runs while the listener is still attached, so warnings logged from
            // background jobs are caught.
            TestWorkspace.waitForJobs();
        }
        finally
        {
            Platform.removeLogListener(listener);
        }
        assertTrue(warnings.toString(), warnings.contains(
                "The component file of the web module maps no resource to the root (/) deploy path."));
    }

    @Test
    public void outputFoldersAreMadeUnderBuildOnceAndLinkedIntoTheModule() throws Exception
    {
        IProject project = TestWorkspace.webProject("output", true);
        WebProject webProject = WebProjectManager.getWebProject(project);
        // The folder is created under build and linked into the module's /WEB-INF/classes.
        IFolder gen = webProject.ensureOutputSourceFolder("gen", new NullProgressMonitor());

        assertEquals(project.getFolder("build/gen"), gen);
        assertTrue(gen.exists());
        assertTrue(gen.isDerived());
        assertEquals(1, sourceEntries(project, "/output/build/gen"));
        String link = "<wb-resource deploy-path=\"/WEB-INF/classes\" source-path=\"/build/gen\"/>";
        assertEquals(1, occurrences(project, link));

        // A second call returns the same folder and adds no second classpath entry or link.
        assertEquals(gen, webProject.ensureOutputSourceFolder("gen", new NullProgressMonitor()));
        assertEquals(1, sourceEntries(project, "/output/build/gen"));
        assertEquals(1, occurrences(project, link));

        // ensureFolder with both flags false creates the folder, but adds no classpath entry and
        // no component link.
        IFolder plain = WebProject.ensureFolder(project, "plain/deep", new NullProgressMonitor(), false, false);
        assertTrue(plain.exists());
        assertEquals(0, sourceEntries(project, "/output/build/plain/deep"));
        assertEquals(0, occurrences(project, "/build/plain/deep"));
    }

    private static int sourceEntries(IProject project, String path) throws Exception
    {
        int count = 0;
        for (IClasspathEntry entry : JavaCore.create(project).getRawClasspath())
        {
            // Entries are matched on their full workspace path, such as /output/build/gen.
            count += entry.getPath().equals(new Path(path)) ? 1 : 0;
        }
        return count;
    }

    private static int occurrences(IProject project, String text) throws Exception
    {
        File component = project.getFile(".settings/org.eclipse.wst.common.component").getLocation().toFile();
        // Whitespace before "/>" is dropped, so `source-path="/build/gen" />` matches the expected
        // text `source-path="/build/gen"/>`.
        String content = new String(Files.readAllBytes(component.toPath())).replaceAll("\\s*/>", "/>");
        // The limit -1 keeps trailing empty pieces, so the count is pieces minus one. For example,
        // "xAyA" split on "A" gives ["x","y",""], which counts 2.
        return content.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }
}
