/*
 * Reads a project's component settings XML once, at construction, into two lookup tables: resource
 * mappings keyed by deploy path and properties keyed by name. The static factory picks which
 * settings file to read. The private constructor parses it with a DOM builder whose entity
 * resolver supplies empty input. After that, the getters only read the tables. If construction
 * completes after a read or parse failure, both tables stay empty and every getter returns null.
 */
package com.bea.workshop.web.project.core.util.component.impl;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;
import com.bea.workshop.web.project.core.util.component.IComponentFile;
import com.bea.workshop.web.project.core.util.xml.AbstractBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ComponentBuilder extends AbstractBuilder
							  implements IComponentFile {
  /**
   * Keyed by the name attribute; a later property with the same name replaces an earlier one, and
   * a missing name attribute gives the key "".
   */
  private final Map<String, PropertyNode> _propertyNameMap;
  /**
   * Keyed by deploy-path; as with properties, the last element with a given key wins.
   */
  private final Map<String, WBResourceNode> _webResourceMap;
				  	
	private ComponentBuilder(IFile componentFile) {
		_propertyNameMap = new HashMap<String, PropertyNode>();
		_webResourceMap = new HashMap<String, WBResourceNode>();
    
		InputStream componentContents = null;
		Document document = null;
		try {
			// Passing true reads the contents even when the workspace is out of sync with the file
			// system.
			componentContents = componentFile.getContents(true);
			DocumentBuilder builder = getDocumentBuilder(false);
			
			builder.setErrorHandler(
				new ErrorHandler() {
					public void warning(SAXParseException spe)
						throws SAXException {
						handleParseException(spe);
					}
					
					public void error(SAXParseException spe)
						throws SAXException {
						handleParseException(spe);
					}
					
					public void fatalError(SAXParseException spe)
						throws SAXException {
						handleParseException(spe);
						// Rethrowing stops the parse; the exception then reaches the SAXException
						// catch below, so handleParseException sees it a second time and document
						// stays null.
						throw spe;
				  }
				});
			
			//external entities and DTDs are never resolved
			builder.setEntityResolver(
				new EntityResolver() {
					public InputSource resolveEntity(String publicId, String systemId) {
						// Each external entity or DTD reference reads as empty text, so parsing
						// reads nothing beyond the component file itself.
						return new InputSource(new StringReader("")); //$NON-NLS-1$
					}
				});
			
			if (componentContents != null) {
				// The parent folder's file-system location is passed as the system ID, the base
				// against which relative references in the document resolve.
				String baseReference = componentFile.getParent().getLocation().toString();
				document = builder.parse(componentContents, baseReference);
			}
		} catch (SAXException se) {
			handleParseException(se);
		} catch (IOException ioe) {
			handleParseException(ioe);
		} catch (ParserConfigurationException pce) {
			handleParseException(pce);
		} catch (CoreException ce) {
			LoggingService.logException(WebProjectCorePlugin.getDefault(), ce);
		} finally {
			// The stream is closed on every path, including after a failed parse; a failure while
			// closing is ignored.
			if (componentContents != null) {
				try {
					componentContents.close();
				} catch (IOException ioe) {
					/* just in case it fails */
				}
			}
		}
				
    if (document != null) {
			// getElementsByTagName searches the whole document in document order, so how deeply a
			// wb-resource element is nested does not matter.
			NodeList wbResourceNodes = document.getElementsByTagName(NODE_WBRESOURCE);
			for (int i = 0; i < wbResourceNodes.getLength(); i++) {
				Node nextWBResource = wbResourceNodes.item(i);
				WBResourceNode newNode = parseWBResource(nextWBResource);
				_webResourceMap.put(newNode.getDeployPath(), newNode);
			}
	  
			NodeList propertyNodes = document.getElementsByTagName(NODE_PROPERTY);
			for (int i = 0; i < propertyNodes.getLength(); i++) {
				Node nextProperty = propertyNodes.item(i);
				PropertyNode newNode = parsePropertyNode(nextProperty);
				if (newNode != null) {
					_propertyNameMap.put(newNode.getName(), newNode);
				}
			}
    }
	}
	
  /**
   * Returns "" rather than null when the attribute is absent, so map keys and stored values are
   * never null.
   */
  private String getAttributeValue (Node sourceElement, String attributeName) {
    String value = ""; //$NON-NLS-1$
    NamedNodeMap allAttrs = sourceElement.getAttributes();
		Node attrNode = allAttrs.getNamedItem(attributeName);
		if (attrNode != null) {
		  value = attrNode.getTextContent();
		}
    return value;
  }
	
  /**
   * Prefers the 1.5 settings file and falls back to the 1.0 one only when the 1.5 file does not
   * exist. Returns null for a null or inaccessible project, or when neither file exists and is
   * accessible.
   */
  public static IComponentFile getComponentFile(IProject project) {
    IComponentFile model = null;

    if (project != null &&
        project.isAccessible()) {
      IFile compFile = project.getFile(IComponentFile.WTPCOMPONENTS_EXTENSION_15);
      if (compFile == null || !compFile.exists()) {
    	  compFile = project.getFile(IComponentFile.WTPCOMPONENTS_EXTENSION_10);
      }
      
      if (compFile != null && compFile.exists() && compFile.isAccessible()) {
        model = new ComponentBuilder(compFile);
      }
    }
    
    return model;
  }
  	
  public String getContextRoot() {
  	return getPropertyValue(IComponentFile.PROP_CONTEXTROOT);
  }
  
	/**
	 * Returns null when no property has this name; a property element that lacks a value attribute
	 * yields "".
	 */
	public String getPropertyValue(String name) {
		String value = null;
		PropertyNode node = _propertyNameMap.get(name);
		if (node != null) {
			value = node.getValue();
		}
		return value;
	}
	
	/**
	 * Example: a mapping with deploy-path "/" and source-path "/WebContent" yields the path
	 * /WebContent; with no "/" mapping the result is null.
	 */
	public IPath getRootFolderPath() {
	  IPath fullPath = null;
		
    String sourcePath = getWBResourceSourcePath(DEPLOYPATH_ROOT);
    if (sourcePath != null) {
    	fullPath = new Path(sourcePath);
    }
    
	  return fullPath;
	}
  	
	public String getWBResourceSourcePath(String deployPath) {
    String sourcePath = null;
    WBResourceNode node = _webResourceMap.get(deployPath);
    if (node != null) {
      sourcePath = node.getSourcePath();
    }
    return sourcePath;
	}
	
	private PropertyNode parsePropertyNode(Node xmlNode) {
	  String name = getAttributeValue(xmlNode, NODE_PROPERTY_ATTR_NAME);
	  String value = getAttributeValue(xmlNode, NODE_PROPERTY_ATTR_VALUE);
	 
	  PropertyNode newNode = new PropertyNode(name, value);
	  return newNode;
	} 
	
	private WBResourceNode parseWBResource(Node xmlNode) {
	  String deployPath = getAttributeValue(xmlNode, NODE_WBRESOURCE_ATTR_DEPLOYPATH);
    String sourcePath = getAttributeValue(xmlNode, NODE_WBRESOURCE_ATTR_SOURCEPATH);
    WBResourceNode newNode = new WBResourceNode(deployPath, sourcePath);
    return newNode;
	}
	
	/*************************************************************************
	 * This class defines a property--those items found in the component
	 *     file that define context roots as an example.
	 *************************************************************************/
	private class PropertyNode {
	  private final String _name;
	  private final String _value;
	  
	  public PropertyNode(String name, String value) {
	    _name = name;
	    _value = value;
	  }
	  
	  public String getName() {
	    return _name;
	  }
	  
	  public String getValue() {
	    return _value;
	  }
	}
	
	/*************************************************************************
	 * This class defines a web resource mapping--that is, the physical location
	 *   of anything found beneath the document root.  For example, some folder
	 *   named WebContent would be represented by the root mapping (/) in the
	 *   component file.
	 *************************************************************************/
	private class WBResourceNode {
	  private final String _deployPath;
	  private final String _sourcePath;
	  
	  public WBResourceNode(String deployPath, String sourcePath) {
	    _deployPath = deployPath;
	    _sourcePath = sourcePath;
	  }
	  
	  public String getDeployPath() {
	    return _deployPath;
	  }
	  
	  public String getSourcePath() {
	    return _sourcePath;
	  }
	}
}
