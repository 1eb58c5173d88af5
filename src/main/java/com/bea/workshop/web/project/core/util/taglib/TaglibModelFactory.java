package com.bea.workshop.web.project.core.util.taglib;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;
import com.bea.workshop.web.project.core.taglib.model.ITag;
import com.bea.workshop.web.project.core.taglib.model.ITagAttribute;
import com.bea.workshop.web.project.core.taglib.model.ITaglib;
import com.bea.workshop.web.project.core.taglib.model.impl.Tag;
import com.bea.workshop.web.project.core.taglib.model.impl.TagAttribute;
import com.bea.workshop.web.project.core.taglib.model.impl.Taglib;
import com.bea.workshop.web.project.core.taglib.xml.TLDNode;
import com.bea.workshop.web.project.core.taglib.xml.TLDNodeAttribute;
import com.bea.workshop.web.project.core.taglib.xml.TLDNodeTag;
import com.bea.workshop.web.project.core.taglib.xml.TLDNodeTaglib;
import com.bea.workshop.web.project.core.taglib.xml.TLDParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class helps translate the TLD parsing model into the internal validator 
 * model.
 * 
 * INTERNAL: This is a utility class. Its methods are statically called.
 */
public class TaglibModelFactory {

    /**
     * Make an attribute represented by the given taglib model.
     * 
     * @param source The source taglib model.
     * @return A tag attribute.
     */
    private static ITagAttribute makeAttribute (TLDNodeAttribute source) {

        TagAttribute newAttr = new TagAttribute();
        newAttr.setName(source.getName());
        newAttr.setRequired(source.getRequired());
        return newAttr;
        
    }//end makeAttribute()
	
	
	
    /**
     * Make a tag represented by the given taglib model.
     * 
     * @param source The source taglib model.
     * @param parent The parent taglib.
     * @return A tag.
     */
	private static ITag  makeTag (TLDNodeTag source, Taglib parent) {

	    Tag target = new Tag();
	    target.setName(source.getName());
	    target.setBodyContent(ITag.BodyContentType.parse(source.getBodyContent()));
	    target.setTagClass(source.getTagClass());
	    // Each tag keeps a back reference to its owning taglib.
	    target.setTaglib(parent);
	    List<TLDNodeAttribute> attributes = source.getAttributes();
	    // Attributes are added in the order the descriptor lists them.
	    for (TLDNodeAttribute nextAttr : attributes) {
	        ITagAttribute nextTagAttribute = makeAttribute(nextAttr);
	        target.addAttribute(nextTagAttribute);
	    }
	    return target;
	    
	}//end makeTag()
	
	
	
	/**
	 * Make a taglib represented by the given taglib model.
	 * 
	 * @param source The source taglib model.
	 * @param relativeLocation The relative location of the taglib source (may be <code>null</code>).
	 * @return A new taglib.
	 */
	private static ITaglib makeTaglib (TLDNodeTaglib source, String relativeLocation) {
		
	    Taglib target = new Taglib();
	    target.setDisplayName(source.getDisplayName());
	    target.setShortName(source.getShortName());
	    // The relative location may be null, as for taglibs read from a JAR.
	    target.setURI(source.getURI(), relativeLocation);
	    List<TLDNodeTag> tags = source.getTags();
	    for (TLDNodeTag nextTag : tags) {
	        // The taglib is passed in before the tag is added, so each tag's parent is already set
	        // when addTag runs.
	        ITag newTag = makeTag(nextTag, target);
	        target.addTag(newTag);
	    }
	    return target;
	    
	}//end makeTaglib()
	
	
	
    /**
     * Helper method to get parse the JSP taglib.
     * 
     * @param parseStream The input stream on which to do the parsing.
     * @param tldFileName The name of the file being parsed (for error messages).
     * @return JSP taglib parse model
     */
    private static TLDNodeTaglib getParseModel (InputStream parseStream, String tldFileName) {

        // Checked only when assertions are enabled; otherwise a null stream fails inside the
        // parser.
        assert parseStream != null;

        TLDNodeTaglib parsedTaglibNode = null;
        
        try {
            
            // set up parser stuff
            InputSource saxSource = new InputSource(parseStream);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // The factory is not namespace aware, so "xsi:schemaLocation" and "xmlns" below are
            // looked up as plain attribute names, prefix included.
            factory.setNamespaceAware(false);
            factory.setValidating(false);          
            factory.setExpandEntityReferences(false);
            factory.setCoalescing(true);
            // Stays DYNAMIC_PARSE unless one of the checks below recognizes a version; that value
            // means "unknown" and makes this method return null.
            TLDNode.JSPVersion version = TLDNode.JSPVersion.DYNAMIC_PARSE;
            DocumentBuilder builder = factory.newDocumentBuilder();
            // external entities (such as DTDs) resolve to empty content
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity (String publicID, String systemID) throws SAXException, IOException {
                    StringReader reader = new StringReader(""); //$NON-NLS-1$
                    return new InputSource(reader);
                }
                });
            Document dom = builder.parse(saxSource);
           
            // parse and build doctype
            DocumentType docType = dom.getDoctype();
            // Version detection runs in a fixed order: DOCTYPE system id, then xsi:schemaLocation,
            // then the xmlns value, then element names. The first match wins.
            if (docType != null && docType.getSystemId() != null && docType.getSystemId().equals("http://java.sun.com/j2ee/dtds/web-jsptaglibrary_1_1.dtd")) { //$NON-NLS-1$
                version = TLDNode.JSPVersion.V1_1;
            } 
            else if (docType != null && docType.getSystemId() != null && docType.getSystemId().equals("http://java.sun.com/dtd/web-jsptaglibrary_1_2.dtd")) { //$NON-NLS-1$
                version = TLDNode.JSPVersion.V1_2;
            }
            else {
                Element taglibNode = dom.getDocumentElement();
                if (taglibNode.getNodeName().equals("taglib")) { //$NON-NLS-1$
                    NamedNodeMap attrs = taglibNode.getAttributes();
                    Node schemaNode = attrs.getNamedItem("xsi:schemaLocation"); //$NON-NLS-1$
                    // A substring match, because schemaLocation holds a namespace and a location
                    // separated by whitespace.
                    if (schemaNode != null && schemaNode.getNodeValue().indexOf("http://java.sun.com/xml/ns/j2ee/web-jsptaglibrary_2_0.xsd")>=0) { //$NON-NLS-1$
                        version = TLDNode.JSPVersion.V2_0;
                    }
                    else {
                        Node namespaceNode = attrs.getNamedItem("xmlns"); //$NON-NLS-1$
                        if (namespaceNode != null) {
                            String namespaceValue = namespaceNode.getNodeValue();
                            if (namespaceValue != null && namespaceValue.equals("http://java.sun.com/j2ee/dtds/web-jsptaglibrary_1_1.dtd")) { //$NON-NLS-1$
                                version = TLDNode.JSPVersion.V1_1;
                            }
                            else if (namespaceValue != null && namespaceValue.equals("http://java.sun.com/JSP/TagLibraryDescriptor")) { //$NON-NLS-1$
                                version = TLDNode.JSPVersion.V1_2;
                            }
                            else if (namespaceValue != null && namespaceValue.indexOf("http://java.sun.com/xml/ns/j2ee")>=0) { //$NON-NLS-1$
                                version = TLDNode.JSPVersion.V2_0;
                            }
                            else {
                                // This searches all descendants of the root, not only direct
                                // children, unlike the jspversion checks in the no-xmlns branch.
                                NodeList versionList = taglibNode.getElementsByTagName("tlibversion");//$NON-NLS-1$
                                if (versionList != null && versionList.getLength() > 0) {
                                    version = TLDNode.JSPVersion.V1_1;
                                }
                                else {
                                    versionList = taglibNode.getElementsByTagName("tlib-version");//$NON-NLS-1$
                                    if (versionList != null && versionList.getLength() > 0) {
                                        version = TLDNode.JSPVersion.V1_2;
                                    }
                                }
                            }
                        }
                        else {
                            // With no xmlns attribute, only direct children of the root are
                            // checked; if neither name is found the version stays unknown.
                            List<Element> jspVersion = TLDNode.findChildElementsByTagName(taglibNode, "jspversion");//$NON-NLS-1$
                            if (!jspVersion.isEmpty()) {
                                version = TLDNode.JSPVersion.V1_1;
                            }
                            else {
                                jspVersion = TLDNode.findChildElementsByTagName(taglibNode, "jsp-version"); //$NON-NLS-1$
                                if (!jspVersion.isEmpty()) {
                                    version = TLDNode.JSPVersion.V1_2;
                                }
                            }
                        }
                    }
                }
            }
            // Unrecognized descriptors are logged only at debug level and yield null, the same
            // result as a parse failure.
            if (version.equals(TLDNode.JSPVersion.DYNAMIC_PARSE)) {
                // no recognizable taglib version
                LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "No doctype version found for: " + tldFileName);
                return null;
            }
            Element rootElement = dom.getDocumentElement();
            // A recognized version with a root other than "taglib" also yields null.
            if (rootElement.getNodeName().equals("taglib")) { //$NON-NLS-1$
                parsedTaglibNode = new TLDNodeTaglib(tldFileName, version, rootElement);
            }
            
        }
        catch (ParserConfigurationException pce) {
            LoggingService.logException(WebProjectCorePlugin.getDefault(), pce);
        }
        catch (IOException ioe) {
            LoggingService.logException(WebProjectCorePlugin.getDefault(), ioe);
        } 
        catch (SAXException se) {
            // Malformed XML is reported as a warning rather than as an exception with a stack
            // trace.
            LoggingService.logWarning(WebProjectCorePlugin.getDefault(), se.getLocalizedMessage());
        }
        catch (TLDParseException tldpe) {
            LoggingService.logDebug(WebProjectCorePlugin.getDefault(), tldpe.getLocalizedMessage());
        }
        
        return parsedTaglibNode;
        
    }//end getParseModel()
    
    
    
    /**
     * Make a taglib, represented in the given taglib file.
     * 
     * @param tagLibFile The taglib file to parse.
     * @param relativeLocation The relative location for the taglib.
     * @return A new taglib, or <code>null</code> if there is a parsing
     * problem.
     */
    public static ITaglib makeTaglib (File tagLibFile, IPath relativeLocation) {

        ITaglib taglib = null;
        
        try {
            
            FileInputStream parseStream = new FileInputStream(tagLibFile);
            // The inner finally closes the stream even when parsing throws; an IOException from
            // close is caught by the outer handlers.
            try {
                TLDNodeTaglib taglibNode = getParseModel(parseStream, tagLibFile.getAbsolutePath());
                // The device (for example a drive letter) is dropped so the stored location stays
                // relative; a null path stays null.
                relativeLocation = relativeLocation == null ? null : relativeLocation.setDevice(null);
                String relativeLocationString = relativeLocation == null ? null : relativeLocation.toString();
                // A null parse model means a parse failure or an unrecognized descriptor, and the
                // method returns null.
                if (taglibNode != null) {
                    taglib = makeTaglib(taglibNode, relativeLocationString);
                }
            }
            finally {
                parseStream.close();
            }
            
        }
        catch (FileNotFoundException fnfe) {
            LoggingService.logException(WebProjectCorePlugin.getDefault(), fnfe);
        }
        catch (IOException ioe) {
            LoggingService.logException(WebProjectCorePlugin.getDefault(), ioe);
        }
        
        return taglib;
        
    }//end makeTaglib()
    
    
    
    /**
     * Make a taglib, enclosed in the given JAR file entry.
     * 
     * @param parentJAR The parent JAR containing the taglib.
     * @param tagLibEntry The taglib file entry to parse.
     * @return A new taglib, or <code>null</code> if there is a parsing
     * problem.
     */
    public static ITaglib makeTaglib (JarFile parentJAR, JarEntry tagLibEntry) {

        ITaglib taglib = null;
        
        try {
            
            // Can throw SecurityException when the JAR's entry signatures do not verify; that case
            // is logged as a warning and null is returned.
            InputStream parseStream = parentJAR.getInputStream(tagLibEntry);
            try {
                TLDNodeTaglib taglibNode = getParseModel(parseStream, tagLibEntry.getName());
                if (taglibNode != null) {
                    // Taglibs read from a JAR carry no relative location.
                    taglib = makeTaglib(taglibNode, null);
                }
            }
            finally {
                parseStream.close();
            }
            
        } 
        catch (SecurityException se) {
            LoggingService.logWarning(WebProjectCorePlugin.getDefault(), se.getLocalizedMessage());
        }
        catch (FileNotFoundException fnfe) {
            LoggingService.logException(WebProjectCorePlugin.getDefault(), fnfe);
        }
        catch (IOException ioe) {
            LoggingService.logException(WebProjectCorePlugin.getDefault(), ioe);
        }
        
        return taglib;
        
    }//end makeTaglib()
    
    
}//end TaglibModelFactory
