package com.bea.workshop.web.project.core.taglib.xml;

import com.bea.workshop.web.project.core.WebProjectCorePlugin;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * {@link TLDNode} is the base class for wrappers of the TLD XML model.
 * 
 *
 */
public abstract class TLDNode
{
  // ======================================================================
  //  Nested Classes

  /**
    * {@link JSPVersion} is an enumeration of JSP 2.0, 1.2, and 1.1.
    */
  public enum JSPVersion
  {
    // Enumeration members
    V1_1("1.1"), //$NON-NLS-1$
    V1_2("1.2"), //$NON-NLS-1$
    V2_0("2.0"), //$NON-NLS-1$
    /**
     * DYNAMIC_PARSE is not a spec version, and its text is never a TLD value. The TLDNode
     * subclasses assert that it is not passed to them.
     */
    DYNAMIC_PARSE("x.x"); //$NON-NLS-1$

    /** Member variables. */
    String _versionText;

    /**
     * This is a private constructor, as enumeration types cannot be initialized externally.
     * 
     * @param versionText The version text.
     */
    private JSPVersion(String versionText)
    {
      _versionText = versionText;
    }

    /**
     * Override.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
      // Returns the version text, so V1_2 prints as 1.2.
      return _versionText;
    }
  }

  // ======================================================================
  //  Member Variables

  private String _id;
  private String _rootTLDFileName;
  private JSPVersion _parsedJSPVersion;


  // ======================================================================
  //  Methods

  /**
   * Construct a new {@link TLDNode}.
   * 
   * @param rootTLDFileName Name of the root TLD file.
   * @param parsedJSPVersion The discovered/target version of JSP.
   * @param element The Element this node wraps.
   */
  protected TLDNode(String rootTLDFileName, JSPVersion parsedJSPVersion, Element element)
  {
    // When the id attribute is absent, the DOM getAttribute returns an empty string rather than
    // null.
    _id = element.getAttribute(ITLDConstants.ATTR_ID);
    _rootTLDFileName = rootTLDFileName;
    _parsedJSPVersion = parsedJSPVersion;
  }

  /**
   * Return a list of child elements with the given tag name.  Only direct children
   * of the given element are considered.
   * 
   * @param element The node to scan.
   * @param tagName The element to search for.
   * @return a list of child elements with the given tag name.
   */
  public static List<Element> findChildElementsByTagName(Element element, String tagName)
  {
    // Only direct children are matched, by exact node name, so a prefixed name such as x:tag does
    // not match. The result is never null and is empty when nothing matches.
    assert element != null;
    
    NodeList allnodes = element.getChildNodes();
    int nodecount = allnodes.getLength();
    // The list is sized to all child nodes, including text and comments, so the capacity is only
    // an upper bound.
    List<Element> list = new ArrayList<Element>(nodecount);
    for (int i = 0; i < nodecount; i++)
    {
      Node node = allnodes.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE)
      {
        if (node.getNodeName().equals(tagName))
        {
          list.add((Element)node);
        }
      }
    }
    return list;
  }

  /**
   * @return the Id of this {@link TLDNode}.
   */
  public String getID()
  {
    return _id;
  }

  /**
   * @return the parsed (discovered) target JSP version
   */
  public JSPVersion getParedJSPVersion()
  {
    return _parsedJSPVersion;
  }

  /**
   * @return the name of the root TLD file that this node is a part of
   */
  public String getRootTLDFileName()
  {
    return _rootTLDFileName;
  }

  /**
   * Read a direct child element with the given name, and return the text value of its first child node, if any.
   * 
   * @param parentElement The parent element.
   * @param childName The name of the child.
   * @return the child's text value, or <code>null</code> if not found.
   */
  protected String readChildElementValue(Element parentElement, String childName)
  {
    // Walk through the child elements, looking for a child with the given name,
    String result = null;
    // Only the first child with a matching name is read, and later duplicates are ignored. Returns
    // null if there is no such child or if that child has no child nodes.
    NodeList allChildNodes = parentElement.getChildNodes();
    int nodecount = allChildNodes.getLength();
    for (int i = 0; i < nodecount; i++)
    {
      Node unknownNode = allChildNodes.item(i);
      if (unknownNode.getNodeType() != Node.ELEMENT_NODE)
      {
        // Node is not an element, so ignore.
        continue;
      }

      Element currentChild = (Element)unknownNode;
      if (! currentChild.getNodeName().equals(childName))
      {
        // Element is a child, but not with the given name, so keep going.
        continue;
      }

      // We've found a child element that matches the given name.  Stop looking.
      result = readFirstTextValue(currentChild);
      break;
    }

    // Return whatever we found.
    return result;
  }

  /**
   * Read the first direct child node of the given element, and return its trimmed value, if any.
   * 
   * @param element The parent element.
   * @return the child's text value, or <code>null</code> if the element has no children.
   */
  protected String readFirstTextValue(Element element)
  {
    assert element != null;
    
    String result = null;
    // Only the first child node is read. An empty element such as <description/> gives null, not
    // an empty string.
    Node firstChild = element.getFirstChild();
    if (firstChild != null)
    {
      result = firstChild.getNodeValue();
      // Surrounding whitespace is dropped, so <name> foo </name> gives foo.
      result = result.trim();
    }
    return result;
  }

  /**
   * Read and return the named attribute, if the attribute exists.  A {@link TLDParseException} will be thrown if
   * the attribute is not found.
   * 
   * @param rootTLDFileName Name of the root TLD file.
   * @param element The element to read from.
   * @param attributeName The name of the desired attribute.
   * @return the value read.
   * @throws TLDParseException if not found.
   */
  protected String readRequiredAttribute(String rootTLDFileName, Element element, String attributeName) throws TLDParseException
  {
    assert rootTLDFileName != null;
    assert element != null;
    assert attributeName != null;
    
    // Read the attribute.
    String value = element.getAttribute(attributeName);

    // If the attribute wasn't found, throw an exception. An absent attribute reads as an empty
    // string, so its presence is asked for.
    if (! element.hasAttribute(attributeName))
    {
      // The message arguments are the file name, the missing attribute name and the element name,
      // in that order.
      String msg = WebProjectCorePlugin.getDefault().getResourceString("error.tldNode.parseException", new Object[] {rootTLDFileName, attributeName, element.getNodeName()}); //$NON-NLS-1$
      throw new TLDParseException(msg);
    }
    
    return value;
  }

  /**
   * Read a direct child element with the given name, and return the text value of its first child node.
   * If the element does not exist, a {@link TLDParseException} will be thrown.  This method of handling
   * is more convenient to the caller, when the value itself is actually allowed to be <code>null</code>.
   * 
   * @param rootTLDFileName Name of the root TLD file.
   * @param parentElement The parent element.
   * @param childName The name of the child.
   * @return the child's text value, which may be <code>null</code>.
   * @throws TLDParseException if not found.
   */
  protected String readRequiredChildElementValue(String rootTLDFileName, Element parentElement, String childName) throws TLDParseException
  {
    String value = null;
    // Only the child element has to be present. If it is empty it still passes and yields null,
    // and with duplicates the first one wins.
    List<Element> elements = findChildElementsByTagName(parentElement, childName);
    if (! elements.isEmpty())
    {
      Element ele = elements.get(0);
      value = readFirstTextValue(ele);
    }
    else
    {
      // This uses the same message key as readRequiredAttribute, with the child name in place of
      // the attribute name.
      String msg = WebProjectCorePlugin.getDefault().getResourceString("error.tldNode.parseException", new Object[] {rootTLDFileName, childName, parentElement.getNodeName()}); //$NON-NLS-1$
      throw new TLDParseException(msg);
    }

    return value;
  }
}
