/*
 * Builds one web project at class start whose files are all written before the project is opened,
 * so the first scan sees them together. The tests then query the resulting index. They check which
 * TLDs and jars are indexed and that a WEB-INF TLD beats a jar TLD with the same URI. They also
 * check how findTagLib resolves a location, a URI, a web.xml mapping or a path relative to a page,
 * and how tags are found by global ID. The shared static project is only read by the tests.
 */
package com.bea.workshop.web.project.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.bea.workshop.web.project.core.TestWorkspace;
import com.bea.workshop.web.project.core.taglib.model.ITaglib;
import com.bea.workshop.web.project.core.taglib.model.impl.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.BeforeClass;
import org.junit.Test;

public class TaglibLookupTest
{
    private static WebProject _webProject;
    private static IProject _project;

    /**
     * A web project whose WEB-INF holds TLDs (one in a subfolder, one without URI, one broken), and
     * whose WEB-INF/lib holds a jar with TLDs, a jar without, a broken jar and a nested jar.
     */
    @BeforeClass
    public static void indexTheProjectAtStart() throws Exception
    {
        TestWorkspace.start();
        File folder = TestWorkspace.writeProject("lookups", "jst.web", TestWorkspace.component("lookups", "/WebContent", "lookups"), false);
        String webInf = "WebContent/WEB-INF/";
        TestWorkspace.write(folder, webInf + "a.tld", TestWorkspace.tld("urn:a", "one", "two"));
        TestWorkspace.write(folder, webInf + "tags/b.tld", TestWorkspace.tld("urn:b", "three"));
        // With its uri element stripped, this TLD is known by its location, /WEB-INF/nouri.tld, as
        // its reliable URN.
        TestWorkspace.write(folder, webInf + "nouri.tld", TestWorkspace.tld("", "four").replace("<uri></uri>", ""));
        // This malformed TLD is left out of the index, which holds four taglibs.
        TestWorkspace.write(folder, webInf + "broken.tld", "<taglib><short-name>");
        TestWorkspace.write(folder, webInf + "web.xml", "<web-app><taglib><taglib-uri>/mapped</taglib-uri>"
                + "<taglib-location>/WEB-INF/tags/b.tld</taglib-location></taglib></web-app>");
        writeJar(folder, webInf + "lib/tags.jar", "META-INF/tags/c.tld", TestWorkspace.tld("urn:c", "five"));
        // shadow.jar declares urn:a again. The lookup at urn:a still returns /WEB-INF/a.tld, so
        // the project's own TLD wins.
        writeJar(folder, webInf + "lib/shadow.jar", "META-INF/a.tld", TestWorkspace.tld("urn:a", "shadowed"));
        writeJar(folder, webInf + "lib/plain.jar", "a/B.class", "");
        // A jar in a subfolder of WEB-INF/lib is not indexed, as the null lookup of urn:d shows.
        writeJar(folder, webInf + "lib/nested/deep.jar", "META-INF/d.tld", TestWorkspace.tld("urn:d", "six"));
        TestWorkspace.write(folder, webInf + "lib/broken.jar", "not a jar");
        _project = TestWorkspace.open(folder);
        _webProject = WebProjectManager.getWebProject(_project);
        TestWorkspace.waitForJobs();
    }

    private static void writeJar(File folder, String path, String entry, String content) throws Exception
    {
        File jar = new File(folder, path);
        // Parent folders such as lib/nested are created first, since Files.write does not create
        // them.
        jar.getParentFile().mkdirs();
        java.nio.file.Files.write(jar.toPath(), TestWorkspace.jar(entry, content));
    }

    @Test
    public void webInfAndJarTaglibsAreIndexedAndTheProjectsOwnWins()
    {
        assertEquals("/WEB-INF/tags/b.tld", _webProject.findTagLib("urn:b").getRelativeLocation());
        ITaglib jarTaglib = _webProject.findTagLib("urn:c");
        // A taglib read from a jar has no relative location.
        assertNull(jarTaglib.getRelativeLocation());
        // The tld helper gives tag "five" the class t.five, as this assertion expects.
        assertEquals("t.five", jarTaglib.getTags().get(0).getTagClass());
        assertEquals("/WEB-INF/a.tld", _webProject.findTagLib("urn:a").getRelativeLocation());
        assertNull(_webProject.findTagLib("urn:d"));

        List<String> urns = new ArrayList<String>();
        for (ITaglib taglib : _webProject.getTaglibs())
        {
            urns.add(taglib.getReliableURN());
        }
        // The four entries are a.tld, b.tld, nouri.tld and tags.jar. The shadowed copy, d.tld in
        // the nested jar and both broken files are not counted.
        assertEquals(4, urns.size());
        assertEquals(new HashSet<String>(Arrays.asList("urn:a", "urn:b", "urn:c", "/WEB-INF/nouri.tld")), new HashSet<String>(urns));
    }

    @Test
    public void findTagLibLooksUpLocationThenURIThenWebXMLMapping() throws Exception
    {
        ITaglib a = _webProject.findTagLib("urn:a");
        assertSame(a, _webProject.findTagLib("/WEB-INF/a.tld"));
        // A location without its leading slash finds the same taglib.
        assertSame(a, _webProject.findTagLib("WEB-INF/a.tld"));
        assertSame(_webProject.findTagLib("urn:b"), _webProject.findTagLib("/mapped"));
        assertNotNull(_webProject.findTagLib("/WEB-INF/nouri.tld"));
        assertNull(_webProject.findTagLib(null));
        assertNull(_webProject.findTagLib(""));
        assertNull(_webProject.findTagLib("urn:unknown"));

        // A bare file name resolves only relative to a page. Next to WEB-INF/tags/page.jsp,
        // "b.tld" means WEB-INF/tags/b.tld, while an absolute location ignores the page.
        assertNull(_webProject.findTagLib("b.tld"));
        assertSame(_webProject.findTagLib("urn:b"), _webProject.findTagLib("b.tld", _project.getFile("WebContent/WEB-INF/tags/page.jsp")));
        assertSame(a, _webProject.findTagLib("/WEB-INF/a.tld", _project.getFile("WebContent/WEB-INF/tags/page.jsp")));
    }

    @Test
    public void tagsAreFoundByGlobalIDOrReportedMissing() throws Exception
    {
        assertEquals("t.two", _webProject.getTagByGlobalID(Tag.toGlobalID("urn:a", "two")).getTagClass());
        assertEquals("t.four", _webProject.getTagByGlobalID(Tag.toGlobalID("/WEB-INF/nouri.tld", "four")).getTagClass());
        for (String missing : new String[] { Tag.toGlobalID("urn:a", "none"), Tag.toGlobalID("urn:none", "one") })
        {
            try
            {
                _webProject.getTagByGlobalID(missing);
                fail(missing);
            }
            catch (TagNotFoundException expected)
            {
                // The exception carries the missing global ID and the taglibs searched, three for
                // both misses.
                assertEquals(missing, expected.getTargetTagID());
                assertEquals(3, expected.getSearchedTaglibs().size());
            }
        }
    }
}
