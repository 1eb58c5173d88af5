/*
 * Builds the shared test workspace. The first start creates a temporary workspace folder, boots
 * the runtime, writes and opens a prebuilt web project, and only then starts the plug-in, so the
 * plug-in finds that project at startup. Later tests create projects either as files on disk
 * followed by open, or through the workspace API, then call waitForJobs to let the plug-in's
 * background work settle before they check results. _workspace both marks that start ran and is
 * the parent folder of every project that writeProject makes.
 */
package com.bea.workshop.web.project.core;

import com.bea.workshop.web.project.core.util.WebProjectJob;
import com.bea.workshop.web.project.core.util.WebProjectManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The workspace the tests share: one runtime per JVM, and projects written to disk as Eclipse
 * writes them, then opened.
 */
public final class TestWorkspace
{
    /** A web project made before the plug-in starts, with a TLD in its WEB-INF. */
    public static final String STARTED_PROJECT = "started";
    /**
     * The URI written into the started project's TLD, for tests that look that library up.
     */
    public static final String STARTED_URI = "http://example.com/started";

    /**
     * Null until start; writeProject needs it set.
     */
    private static File _workspace;

    private TestWorkspace()
    {
    }

    /**
     * Once per JVM: the runtime on a new workspace holding the started project, then the plug-in
     * started and earlyStartup() called, as in the host.
     */
    public static synchronized void start() throws Exception
    {
        // Later calls return at once, so every test may call start.
        if (_workspace == null)
        {
            _workspace = Files.createTempDirectory("workspace").toFile();
            EclipseRuntime.start(_workspace);
            // The project is written and opened before startPlugin, so it exists when earlyStartup
            // runs.
            File folder = writeProject(STARTED_PROJECT, "jst.web", component(STARTED_PROJECT, "/WebContent", "started"), false);
            write(folder, "WebContent/WEB-INF/tags/started.tld", tld(STARTED_URI, "a"));
            EclipseRuntime.openProject(folder);
            EclipseRuntime.startPlugin();
        }
    }

    /**
     * A web project (jst.web, web root /WebContent, context root its name) opened in the workspace.
     */
    public static IProject webProject(String name, boolean java) throws Exception
    {
        // With java true, the project also gets the Java nature and a src source folder.
        return open(writeProject(name, "jst.web", component(name, "/WebContent", name), java));
    }

    public static IProject open(File folder) throws Exception
    {
        return EclipseRuntime.openProject(folder);
    }

    /**
     * The folder of a project in the workspace: .project, the facet file when facet is not null,
     * the component file when component is not null, and a Java build path with src when java.
     */
    public static File writeProject(String name, String facet, String component, boolean java) throws Exception
    {
        File folder = new File(_workspace, name);
        // The facet nature is always present; the Java nature is added only for Java projects.
        String natures = "<nature>org.eclipse.wst.common.project.facet.core.nature</nature>";
        if (java)
        {
            natures += "<nature>org.eclipse.jdt.core.javanature</nature>";
            write(folder, ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/>"
                    + "<classpathentry kind=\"output\" path=\"build/classes\"/></classpath>");
            // src is created on disk so the source entry in .classpath points at an existing
            // folder.
            new File(folder, "src").mkdirs();
        }
        write(folder, ".project", "<projectDescription><name>" + name + "</name><natures>" + natures
                + "</natures></projectDescription>");
        // The facet file is written in every case; with a null facet it installs no facet.
        String installed = facet == null ? "" : "<installed facet=\"" + facet + "\" version=\"" + facetVersion(facet) + "\"/>";
        write(folder, ".settings/org.eclipse.wst.common.project.facet.core.xml", "<faceted-project>" + installed + "</faceted-project>");
        if (component != null)
        {
            write(folder, ".settings/org.eclipse.wst.common.component", component);
        }
        return folder;
    }

    private static String facetVersion(String facet)
    {
        // jst.web maps to 2.5, jst.ejb to 3.0, jst.ear to 5.0, and any other id, such as
        // jst.utility, to 1.0.
        return facet.equals("jst.web") ? "2.5" : facet.equals("jst.ejb") ? "3.0" : facet.equals("jst.ear") ? "5.0" : "1.0";
    }

    /**
     * A component file; a null web root leaves out the root (/) resource, a null context root the
     * property.
     */
    public static String component(String deployName, String webRoot, String contextRoot)
    {
        // Values are concatenated unescaped, so they must not hold quotes or angle brackets;
        // component("a", "/WebContent", "a") deploys /WebContent at / with context root a.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><project-modules id=\"moduleCoreId\" project-version=\"1.5.0\">"
                + "<wb-module deploy-name=\"" + deployName + "\">"
                + (webRoot == null ? "" : "<wb-resource deploy-path=\"/\" source-path=\"" + webRoot + "\"/>")
                + (contextRoot == null ? "" : "<property name=\"context-root\" value=\"" + contextRoot + "\"/>")
                + "</wb-module></project-modules>";
    }

    /**
     * A JSP 2.0 descriptor with the URI and one tag (class t.&lt;Name&gt;) per name.
     */
    public static String tld(String uri, String... tagNames)
    {
        StringBuilder tld = new StringBuilder("<taglib xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.0\">"
                + "<tlib-version>1.0</tlib-version><short-name>s</short-name><uri>" + uri + "</uri>");
        for (String tagName : tagNames)
        {
            // For tld(uri, "a", "b") two tags are written, with classes t.a and t.b.
            tld.append("<tag><name>").append(tagName).append("</name><tag-class>t.").append(tagName)
                    .append("</tag-class></tag>");
        }
        return tld.append("</taglib>").toString();
    }

    /** A jar holding one entry. */
    public static byte[] jar(String entryName, String content) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The jar is closed before its bytes are read, which writes its entries out; it carries no
        // manifest.
        try (JarOutputStream jar = new JarOutputStream(bytes))
        {
            jar.putNextEntry(new ZipEntry(entryName));
            jar.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** Writes a file on disk, behind the workspace's back. */
    public static void write(File folder, String path, String text) throws Exception
    {
        File file = new File(folder, path);
        // Missing parent folders are created first; an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Creates or changes a file through the workspace, with its missing folders. */
    public static IFile write(IProject project, String path, String text) throws Exception
    {
        return write(project, path, text.getBytes(StandardCharsets.UTF_8));
    }

    public static IFile write(IProject project, String path, byte[] content) throws Exception
    {
        IFile file = project.getFile(path);
        // Folders are made before the file because IFile.create needs an existing parent.
        createFolders(file.getParent());
        if (file.exists())
        {
            // force true writes even when the file is out of sync with disk, and keepHistory false
            // keeps no local history.
            file.setContents(new ByteArrayInputStream(content), true, false, null);
        }
        else
        {
            file.create(new ByteArrayInputStream(content), true, null);
        }
        return file;
    }

    private static void createFolders(IContainer container) throws Exception
    {
        // Recursion stops at the first existing container and creates parents top down; the
        // project must exist, since a missing project would reach the cast to IFolder.
        if (!container.exists())
        {
            createFolders(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }

    /**
     * Waits, through the job manager, until no job of the plug-in is waiting or running.
     */
    public static void waitForJobs() throws InterruptedException
    {
        boolean pending = true;
        while (pending)
        {
            // A pass that finds no matching job ends the loop; any join leads to another pass,
            // which catches jobs scheduled in the meantime.
            pending = false;
            for (Job job : Job.getJobManager().find(null))
            {
                // Besides WebProjectJob instances, jobs whose class is WebProjectManager or nested
                // in it (whose names begin with its name) are awaited.
                if (job instanceof WebProjectJob || job.getClass().getName().startsWith(WebProjectManager.class.getName()))
                {
                    job.join();
                    pending = true;
                }
            }
        }
    }

    public static IProject project(String name)
    {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    }

    /** The manager the plug-in started, which only the manager itself hands out. */
    public static WebProjectManager manager() throws Exception
    {
        Field instance = WebProjectManager.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        // Reads the static field by reflection, so the field name must stay _instance.
        return (WebProjectManager) instance.get(null);
    }
}
