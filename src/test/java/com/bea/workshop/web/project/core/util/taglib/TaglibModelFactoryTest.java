/*
 * Checks that TaglibModelFactory.makeTaglib turns a TLD file into an ITaglib for every way a
 * descriptor can announce its JSP version: DOCTYPE, version elements, namespace or schema
 * location. It also checks how the required flag and body content are read, which descriptors
 * yield no taglib, and the exception messages of the TLD node classes. parse() writes each
 * descriptor to a temporary file and passes /WEB-INF/x.tld as its workspace path, which the model
 * falls back on when the descriptor has no uri.
 */
package com.bea.workshop.web.project.core.util.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bea.workshop.web.project.core.TestWorkspace;
import com.bea.workshop.web.project.core.taglib.model.ITag;
import com.bea.workshop.web.project.core.taglib.model.ITag.BodyContentType;
import com.bea.workshop.web.project.core.taglib.model.ITaglib;
import com.bea.workshop.web.project.core.taglib.xml.TLDNode;
import com.bea.workshop.web.project.core.taglib.xml.TLDNode.JSPVersion;
import com.bea.workshop.web.project.core.taglib.xml.TLDNodeTaglib;
import com.bea.workshop.web.project.core.taglib.xml.TLDParseException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.Path;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class TaglibModelFactoryTest
{
    private static final String DOCTYPE_11 = "<!DOCTYPE taglib PUBLIC \"-//Sun Microsystems, Inc.//DTD JSP Tag Library 1.1//EN\" "
            + "\"http://java.sun.com/j2ee/dtds/web-jsptaglibrary_1_1.dtd\">";
    private static final String DOCTYPE_12 = "<!DOCTYPE taglib PUBLIC \"-//Sun Microsystems, Inc.//DTD JSP Tag Library 1.2//EN\" "
            + "\"http://java.sun.com/dtd/web-jsptaglibrary_1_2.dtd\">";
    /**
     * Tag content in JSP 1.1 element names (shortname, tagclass, bodycontent), with required
     * written as YES. It ends with the closing taglib tag, so every descriptor supplies its own
     * opening tag and version hints.
     */
    private static final String TAGS_11 = "<shortname>s</shortname><uri>u</uri>"
            + "<tag><name>t</name><tagclass>c.T</tagclass><bodycontent>tagdependent</bodycontent>"
            + "<attribute><name>a</name><required>YES</required></attribute></tag></taglib>";
    /**
     * The same tag in the hyphenated 1.2 and later names, plus a display-name, with required
     * written as True.
     */
    private static final String TAGS_12 = "<short-name>s</short-name><display-name>d</display-name><uri>u</uri>"
            + "<tag><name>t</name><tag-class>c.T</tag-class><body-content>empty</body-content>"
            + "<attribute><name>a</name><required>True</required></attribute></tag></taglib>";

    @BeforeClass
    public static void start() throws Exception
    {
        TestWorkspace.start();
    }

    @Test
    public void eachJSPVersionIsToldAndRead() throws Exception
    {
        // Four 1.1 signals: the 1.1 DOCTYPE, the tlibversion and jspversion elements, the 1.1 DTD
        // address used as a namespace, and a foreign namespace with tlibversion. The last shows
        // that the old-style element name alone is enough to pick 1.1.
        String[] versions11 = { DOCTYPE_11 + "<taglib>" + TAGS_11,
                "<taglib><tlibversion>1.0</tlibversion><jspversion>1.1</jspversion>" + TAGS_11,
                "<taglib xmlns=\"http://java.sun.com/j2ee/dtds/web-jsptaglibrary_1_1.dtd\">" + TAGS_11,
                "<taglib xmlns=\"urn:other\"><tlibversion>1.0</tlibversion>" + TAGS_11 };
        for (String descriptor : versions11)
        {
            ITaglib taglib = parse(descriptor);
            // A display name of null is expected because the 1.1 content has no display-name.
            assertTaglib(descriptor, taglib, null, BodyContentType.TAGDEPENDENT);
        }
        // 1.2 and 2.0 signals: the 1.2 DOCTYPE, the taglib namespace, jsp-version, a foreign
        // namespace with tlib-version, the j2ee namespace with version 2.0, and a schema location
        // naming the 2.0 schema.
        String[] versions12And20 = { DOCTYPE_12 + "<taglib>" + TAGS_12,
                "<taglib xmlns=\"http://java.sun.com/JSP/TagLibraryDescriptor\">" + TAGS_12,
                "<taglib><tlib-version>1.0</tlib-version><jsp-version>1.2</jsp-version>" + TAGS_12,
                "<taglib xmlns=\"urn:other\"><tlib-version>1.0</tlib-version>" + TAGS_12,
                "<taglib xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.0\">" + TAGS_12,
                "<taglib xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation="
                        + "\"http://java.sun.com/xml/ns/j2ee http://java.sun.com/xml/ns/j2ee/web-jsptaglibrary_2_0.xsd\">" + TAGS_12 };
        for (String descriptor : versions12And20)
        {
            // Here body-content "empty" gives EMPTY, while BodyContentType.parse("EMPTY") below
            // gives JSP, so only the lower-case form is recognised.
            assertTaglib(descriptor, parse(descriptor), "d", BodyContentType.EMPTY);
        }
    }

    private static void assertTaglib(String descriptor, ITaglib taglib, String displayName, BodyContentType bodyContent)
    {
        // The descriptor is the assertion message, so a failure names the variant that broke.
        assertEquals(descriptor, "u", taglib.getURI());
        assertEquals("s", taglib.getShortName());
        assertEquals(displayName, taglib.getDisplayName());
        ITag tag = taglib.getTags().get(0);
        // The global ID joins uri and tag name with "<>": uri u and tag t give "u<>t", and the
        // lookup must return the very instance held in getTags().
        assertSame(tag, taglib.getTagByGlobalID("u<>t"));
        assertEquals("c.T", tag.getTagClass());
        assertEquals(bodyContent, tag.getBodyContent());
        // Attribute a is required in both versions because YES and True are both accepted.
        assertEquals(Arrays.asList("a"), tag.getRequiredAttributeNames());
    }

    @Test
    public void requiredIsTrueOrYesInAnyCase() throws Exception
    {
        // Has no uri element, which getReliableURN is checked against below.
        StringBuilder descriptor = new StringBuilder("<taglib><jsp-version>2.0</jsp-version><short-name>s</short-name>"
                + "<tag><name>t</name><tag-class>c.T</tag-class><body-content>scriptless</body-content>");
        // Attribute a0 to a7 takes required[i]. Only a0 to a3 (true, YES, TRUE, yes) should count
        // as required; false, no, 1 and the empty text should not.
        String[] required = { "true", "YES", "TRUE", "yes", "false", "no", "1", "" };
        for (int i = 0; i < required.length; i++)
        {
            descriptor.append("<attribute><name>a" + i + "</name><required>" + required[i] + "</required></attribute>");
        }
        // An attribute with no required element at all, making nine attributes, with this one at
        // index 8.
        descriptor.append("<attribute><name>absent</name></attribute></tag></taglib>");
        ITaglib taglib = parse(descriptor.toString());
        ITag tag = taglib.getTags().get(0);

        assertNull(taglib.getURI());
        // Without a uri, the reliable URN is the workspace path given to makeTaglib.
        assertEquals("/WEB-INF/x.tld", taglib.getReliableURN());
        assertEquals(BodyContentType.SCRIPTLESS, tag.getBodyContent());
        assertEquals(Arrays.asList("a0", "a1", "a2", "a3"), tag.getRequiredAttributeNames());
        // Compared as sets, the required attributes must equal the first four entries of
        // getAttributes(), i.e. be the same attribute objects.
        assertEquals(new HashSet<Object>(tag.getAttributes().subList(0, 4)), tag.getRequiredAttributes());
        assertEquals(9, tag.getAttributes().size());
        assertFalse(tag.getAttributes().get(8).isRequired());
    }

    @Test
    public void unknownMalformedAndIncompleteDescriptorsGiveNoTaglib() throws Exception
    {
        // No version hint of any kind gives null, as does a document cut off before its end.
        assertNull(parse("<taglib><short-name>s</short-name></taglib>"));
        assertNull(parse("<taglib><jsp-version>1.2</jsp-version>"));
        // A tag missing tag-class also gives null, so the factory does not pass the
        // TLDParseException checked below on to its caller.
        assertNull(parse("<taglib><jsp-version>1.2</jsp-version><short-name>s</short-name>"
                + "<tag><name>t</name></tag></taglib>"));
        // A short-name is needed for a taglib, although uri is not (see the test above).
        assertNull(parse("<taglib><jsp-version>1.2</jsp-version><uri>u</uri></taglib>"));
    }

    @Test
    public void aMissingChildIsReportedWithTheBundleMessage() throws Exception
    {
        // Parsed with JAXP directly so that the node classes can be built without going through
        // the factory.
        Element taglib = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
                "<taglib><short-name>s</short-name><tag><name>t</name></tag></taglib>".getBytes())).getDocumentElement();
        try
        {
            // Building the taglib node reads its nested tag, and the missing tag-class fails
            // there; the message names the file, the missing child and its parent element.
            new TLDNodeTaglib("x.tld", JSPVersion.V1_2, taglib);
            fail();
        }
        catch (TLDParseException expected)
        {
            assertEquals("Error parsing the TLD x.tld: tag-class is missing from the element tag.", expected.getMessage());
        }
        final Element tag = (Element) taglib.getElementsByTagName("tag").item(0);
        try
        {
            // An anonymous subclass whose instance initializer calls readRequiredAttribute,
            // reaching the protected helper directly; a missing attribute is reported in the same
            // wording as a missing child element.
            new TLDNode("x.tld", JSPVersion.V1_2, tag)
            {
                {
                    readRequiredAttribute("x.tld", tag, "id");
                }
            };
            fail();
        }
        catch (TLDParseException expected)
        {
            assertEquals("Error parsing the TLD x.tld: id is missing from the element tag.", expected.getMessage());
        }
    }

    @Test
    public void bodyContentDefaultsToJSP()
    {
        // Both null and the unrecognised upper-case "EMPTY" fall back to JSP, while the lower-case
        // "tagdependent" is matched.
        assertEquals(BodyContentType.JSP, BodyContentType.parse(null));
        assertEquals(BodyContentType.JSP, BodyContentType.parse("EMPTY"));
        assertEquals(BodyContentType.TAGDEPENDENT, BodyContentType.parse("tagdependent"));
    }

    private static ITaglib parse(String descriptor) throws Exception
    {
        // A new temporary file for every call; it is not deleted here.
        File file = File.createTempFile("taglib", ".tld");
        Files.write(file.toPath(), descriptor.getBytes("UTF-8"));
        return TaglibModelFactory.makeTaglib(file, new Path("/WEB-INF/x.tld"));
    }
}
