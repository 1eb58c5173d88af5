/*
 * Runs the plug-in outside the workbench as a worked example. It boots the runtime on a temporary
 * workspace, opens each subfolder of the argument that has a .project, starts the plug-in last,
 * and then waits for each project's first update before asking whether it holds a web module. The
 * report reads web.xml itself only to learn which names, filter classes and taglib URIs to ask
 * about, since the API answers lookups by key.
 */
package com.bea.workshop.web.project.core.example;

import com.bea.workshop.web.project.core.EclipseRuntime;
import com.bea.workshop.web.project.core.taglib.model.ITag;
import com.bea.workshop.web.project.core.taglib.model.ITaglib;
import com.bea.workshop.web.project.core.util.IWebXMLProperties;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;
import com.bea.workshop.web.project.core.util.webxml.IContextParam;
import com.bea.workshop.web.project.core.util.webxml.IFilter;
import com.bea.workshop.web.project.core.util.webxml.IFilterMapping;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The start: a headless Eclipse with the plug-in on the projects found in the folder given as the
 * only argument; the workbench's earlyStartup() is called by hand. For each web project it prints
 * what the plug-in's public API answers.
 */
public class WebProjectReport
{
    public static void main(String[] args) throws Exception
    {
        EclipseRuntime.start(Files.createTempDirectory("workspace").toFile());
        // args[0] must be given; listFiles yields null when the path is not a readable folder, and
        // that is treated as no projects.
        File[] folders = new File(args[0]).getAbsoluteFile().listFiles();
        for (File folder : folders == null ? new File[0] : folders)
        {
            if (new File(folder, ".project").isFile())
            {
                EclipseRuntime.openProject(folder);
            }
        }
        // Projects are opened before the plug-in starts, so earlyStartup sees all of them.
        EclipseRuntime.startPlugin();

        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
        {
            WebProject webProject = WebProjectManager.getWebProject(project);
            // Waiting first means containsWebModule and the getters below answer from a model that
            // has been built at least once.
            WebProjectManager.waitForFirstUpdate(webProject);
            if (webProject.containsWebModule())
            {
                report(webProject);
            }
        }
        // Exits the JVM without stopping the framework.
        System.exit(0);
    }

    private static void report(WebProject webProject) throws Exception
    {
        System.out.println("Web project " + webProject.getName());
        System.out.println("  context root: " + webProject.getWebAppContextRoot());
        System.out.println("  web app root: " + webProject.getWebAppRoot());
        IWebXMLProperties webXML = webProject.getWEBXMLProperties();
        if (webXML != null)
        {
            // The API looks entries up by key; the keys are taken from the file.
            IFile file = webProject.getWebInfFolder().getFile(WebProject.WEB_XML_FILE_NAME);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keeps the parser from fetching a DOCTYPE's DTD; this is a feature of the Xerces
            // parser in the JDK.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = factory.newDocumentBuilder().parse(file.getLocation().toFile());
            for (String name : texts(document, "context-param", "param-name"))
            {
                IContextParam param = webXML.getContextParamByName(name);
                // A name the API cannot find is printed as null rather than skipped.
                System.out.println("  context param " + name + " = " + (param == null ? null : param.getParamValue()));
            }
            for (String filterClass : texts(document, "filter", "filter-class"))
            {
                IFilter filter = webXML.getFilterByClass(filterClass);
                // Filters the API cannot find by class are left out of the report.
                if (filter != null)
                {
                    System.out.println("  filter " + filter.getFilterName() + " (" + filterClass + ")");
                    for (IFilterMapping mapping : webXML.getFilterMappingsByName(filter.getFilterName()))
                    {
                        System.out.println("    mapped to " + mapping.getURLPattern() + " " + mapping.getDispatchers());
                    }
                }
            }
            for (String uri : texts(document, "taglib", "taglib-uri"))
            {
                ITaglib taglib = webProject.findTagLib(uri);
                // The URI is resolved through findTagLib, so the printed location is where the
                // plug-in found the library, or null.
                System.out.println("  taglib mapping " + uri + " -> " + (taglib == null ? null : taglib.getRelativeLocation()));
            }
        }
        // Lists every library the plug-in knows, whether or not web.xml maps it.
        for (ITaglib taglib : webProject.getTaglibs())
        {
            System.out.println("  taglib " + taglib.getURI() + " at " + taglib.getRelativeLocation());
            for (ITag tag : taglib.getTags())
            {
                System.out.println("    tag " + tag.getName() + " (" + tag.getTagClass() + ")");
            }
        }
    }

    private static List<String> texts(Document document, String element, String child)
    {
        List<String> texts = new ArrayList<String>();
        // Matches elements at any depth in document order. For each one, only the first descendant
        // named child is taken and trimmed, and an element with none is skipped. For two filter
        // elements of which one lacks filter-class, one text is returned.
        NodeList elements = document.getElementsByTagName(element);
        for (int i = 0; i < elements.getLength(); i++)
        {
            NodeList children = ((org.w3c.dom.Element) elements.item(i)).getElementsByTagName(child);
            if (children.getLength() > 0)
            {
                texts.add(children.item(0).getTextContent().trim());
            }
        }
        return texts;
    }
}
