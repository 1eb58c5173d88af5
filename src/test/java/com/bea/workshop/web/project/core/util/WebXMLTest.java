/*
 * Checks that a web project's web.xml is parsed into the IWebXMLProperties model. A rich
 * descriptor is written into a test web project and every lookup on the model is asserted. Further
 * tests cover a project with no descriptor, a truncated descriptor, and whether the model is
 * reused or rebuilt after writes. All tests share the workspace started once in start(), and each
 * one uses its own project name, so no descriptor written by one test is seen by another.
 */
package com.bea.workshop.web.project.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.web.project.core.TestWorkspace;
import com.bea.workshop.web.project.core.util.webxml.IContextParam;
import com.bea.workshop.web.project.core.util.webxml.IFilter;
import com.bea.workshop.web.project.core.util.webxml.IFilterMapping;
import com.bea.workshop.web.project.core.util.webxml.IInitParam;
import com.bea.workshop.web.project.core.util.webxml.impl.WebXMLPropertyBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebXMLTest
{
    /**
     * Project-relative location that TestWorkspace.write fills. The model must find the descriptor
     * there for any of the assertions below to hold.
     */
    private static final String WEB_XML = "WebContent/WEB-INF/web.xml";

    @BeforeClass
    public static void start() throws Exception
    {
        // Runs once, before any test creates a project; every test depends on the started
        // workspace.
        TestWorkspace.start();
    }

    @Test
    public void theWebXmlIsReadIntoTheModel() throws Exception
    {
        IProject project = TestWorkspace.webProject("webxml", false);
        // The descriptor carries edge cases on purpose: two context-params named mode, one
        // context-param without a value, an init-param without a value, a filter without a class,
        // two mappings for auth (one by URL pattern, one by servlet name) and a taglib whose
        // location is only a blank.
        TestWorkspace.write(project, WEB_XML, "<?xml version=\"1.0\"?>\n<!DOCTYPE web-app PUBLIC "
                + "\"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">"
                + "<web-app>"
                + "<context-param><param-name>mode</param-name><param-value>first</param-value></context-param>"
                + "<context-param><description>the mode</description><param-name>mode</param-name>"
                + "<param-value>second</param-value></context-param>"
                + "<context-param><param-name>novalue</param-name></context-param>"
                + "<filter><description>checks</description><display-name>Auth</display-name>"
                + "<icon><large-icon>l.gif</large-icon><small-icon>s.gif</small-icon></icon>"
                + "<filter-name>auth</filter-name><filter-class>f.Auth</filter-class>"
                + "<init-param><param-name>realm</param-name><param-value>r</param-value><description>the realm</description></init-param>"
                + "<init-param><param-name>novalue</param-name></init-param>"
                + "<init-param><param-name>timeout</param-name><param-value>5</param-value></init-param></filter>"
                + "<filter><filter-name>noclass</filter-name></filter>"
                + "<filter><filter-name>plain</filter-name><filter-class>f.Plain</filter-class></filter>"
                + "<filter-mapping><filter-name>auth</filter-name><url-pattern>/a/*</url-pattern>"
                + "<dispatcher>REQUEST</dispatcher><dispatcher>FORWARD</dispatcher></filter-mapping>"
                + "<filter-mapping><filter-name>auth</filter-name><servlet-name>s</servlet-name></filter-mapping>"
                + "<taglib><taglib-uri>/t</taglib-uri><taglib-location>/WEB-INF/t.tld</taglib-location></taglib>"
                + "<taglib><taglib-uri>/nolocation</taglib-uri><taglib-location> </taglib-location></taglib>"
                + "</web-app>");
        // The model is fetched only after the write, so it reflects the descriptor written above.
        IWebXMLProperties webXML = WebProjectManager.getWebProject(project).getWEBXMLProperties();

        IContextParam mode = webXML.getContextParamByName("mode");
        assertEquals("mode", mode.getParamName());
        // With a repeated param-name the later entry wins: "second", together with its own
        // description "the mode", not the first entry's values.
        assertEquals("second", mode.getParamValue());
        assertEquals("the mode", mode.getDescription());
        // A context-param without a param-value is left out of the model, so the lookup gives null
        // rather than an entry whose value is null.
        assertNull(webXML.getContextParamByName("novalue"));

        // Filters are looked up by filter-class, not by filter-name.
        IFilter filter = webXML.getFilterByClass("f.Auth");
        assertEquals("auth", filter.getFilterName());
        assertEquals("f.Auth", filter.getFilterClass());
        assertEquals("Auth", filter.getDisplayName());
        assertEquals("checks", filter.getDescription());
        assertEquals("l.gif", filter.getIcon().getLargeIcon());
        assertEquals("s.gif", filter.getIcon().getSmallIcon());
        List<String> initParams = new ArrayList<String>();
        for (IInitParam param : filter.getInitParams())
        {
            // String concatenation turns a null value or description into the text "null", which
            // the expected list relies on.
            initParams.add(param.getParamName() + "=" + param.getParamValue() + " (" + param.getDescription() + ")");
        }
        // The novalue init-param is dropped, as the valueless context-param was, while timeout,
        // which only lacks a description, stays; the order follows the document.
        assertEquals(Arrays.asList("realm=r (the realm)", "timeout=5 (null)"), initParams);
        // A null class matches nothing, not even the noclass filter, which has no filter-class.
        assertNull(webXML.getFilterByClass(null));
        assertTrue(webXML.getFilterByClass("f.Plain").getInitParams().isEmpty());

        // Copied into a list so it can be indexed; index 0 and 1 follow the document order of the
        // two auth mappings.
        List<IFilterMapping> mappings = new ArrayList<IFilterMapping>(webXML.getFilterMappingsByName("auth"));
        assertEquals(2, mappings.size());
        assertEquals("/a/*", mappings.get(0).getURLPattern());
        assertEquals(Arrays.asList("REQUEST", "FORWARD"), mappings.get(0).getDispatchers());
        assertEquals("s", mappings.get(1).getServletName());
        // A mapping given by servlet-name has a null URL pattern and an empty, not null,
        // dispatcher list.
        assertNull(mappings.get(1).getURLPattern());
        assertTrue(mappings.get(1).getDispatchers().isEmpty());
        // An unknown filter name gives an empty collection, not null.
        assertTrue(webXML.getFilterMappingsByName("unknown").isEmpty());

        // getTLDMapping is reached only through the WebXMLPropertyBuilder class, so this test also
        // requires the model to be that class.
        assertEquals("/WEB-INF/t.tld", ((WebXMLPropertyBuilder) webXML).getTLDMapping("/t"));
        // A taglib-location holding only whitespace counts as absent and gives null.
        assertNull(((WebXMLPropertyBuilder) webXML).getTLDMapping("/nolocation"));
    }

    @Test
    public void aProjectWithoutWebModuleOrWebXmlHasNoModel() throws Exception
    {
        // A project without a web module has no model, and neither has a web project whose web.xml
        // was never written.
        IProject plain = TestWorkspace.open(TestWorkspace.writeProject("nowebxmlplain", null, null, false));
        assertNull(WebProjectManager.getWebProject(plain).getWEBXMLProperties());
        assertNull(WebProjectManager.getWebProject(TestWorkspace.webProject("nowebxml", false)).getWEBXMLProperties());
    }

    @Test
    public void aMalformedWebXmlGivesAnEmptyModel() throws Exception
    {
        IProject project = TestWorkspace.webProject("malformed", false);
        // The descriptor is cut off inside param-value. The parse failure does not reach the
        // caller: the model still exists but holds nothing.
        TestWorkspace.write(project, WEB_XML, "<web-app><context-param><param-name>p</param-name><param-value>v");
        IWebXMLProperties webXML = WebProjectManager.getWebProject(project).getWEBXMLProperties();
        assertNotNull(webXML);
        assertNull(webXML.getContextParamByName("p"));
    }

    @Test
    public void aChangedWebXmlIsReadAgainAndAnUnchangedOneIsNot() throws Exception
    {
        IProject project = TestWorkspace.webProject("changing", false);
        WebProject webProject = WebProjectManager.getWebProject(project);
        TestWorkspace.write(project, WEB_XML, webXml("old"));
        // Pending workspace jobs finish before the first read; the assertSame below then shows
        // that a second read with no change in between returns the same instance.
        TestWorkspace.waitForJobs();
        IWebXMLProperties first = webProject.getWEBXMLProperties();
        assertSame(first, webProject.getWEBXMLProperties());

        TestWorkspace.write(project, WEB_XML, webXml("new"));
        IWebXMLProperties second = webProject.getWEBXMLProperties();
        // No wait is needed after this write: the changed file is noticed on the next read, which
        // builds a new model holding "new".
        assertNotSame(first, second);
        assertEquals("new", second.getContextParamByName("p").getParamValue());
    }

    /**
     * Smallest descriptor used here: one context-param named p with the given value.
     */
    private static String webXml(String value)
    {
        return "<web-app><context-param><param-name>p</param-name><param-value>" + value + "</param-value></context-param></web-app>";
    }
}
