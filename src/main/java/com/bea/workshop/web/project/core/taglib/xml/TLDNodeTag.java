package com.bea.workshop.web.project.core.taglib.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * {@link TLDNodeTag} wraps an tag node of a taglib's XML model.
 * 
 *
 */
public class TLDNodeTag extends TLDNode
{

  // ======================================================================
  //  Member Variables

  private final List<TLDNodeAttribute> _attributes;
  private final String _bodyContent;
  private final String _description;
  private final String _name;
  private final String _tagClass;


  // ======================================================================
  //  Methods

  /**
   * Construct a new {@link TLDNodeTag}.
   * 
   * @param rootTLDFileName Name of the root TLD file.
   * @param parsedJSPVersion The discovered/target version of JSP.
   * @param tagElement The Element that represents an XML tag.
   */
  TLDNodeTag(String rootTLDFileName, JSPVersion parsedJSPVersion, Element tagElement) throws TLDParseException
  {
    super(rootTLDFileName, parsedJSPVersion, tagElement);

    // Is this a tag element?
    assert "tag".equals(tagElement.getNodeName());  // NOI18N
    
    // For now, limiting to known versions of JSP.
    assert JSPVersion.V1_1.equals(parsedJSPVersion) || JSPVersion.V1_2.equals(parsedJSPVersion) || JSPVersion.V2_0.equals(parsedJSPVersion)
      : "Unknown taglib version:" + parsedJSPVersion; //$NON-NLS-1$

    // Name and tag class are required in every version, but body content and description may be
    // null. A version that is neither 1.1 nor 1.2 takes the 2.0 branch.
    if (JSPVersion.V1_1.equals(parsedJSPVersion))
    {
      // Read the name of the tag, which is required.
      _name = readRequiredChildElementValue(rootTLDFileName, tagElement, ITLDConstants.ELEMENT_NAME);

      // In 1.1, there is no tag description.
      _bodyContent = readChildElementValue(tagElement, ITLDConstants11.ELEMENT_BODYCONTENT);
      _description = null;
      _tagClass = readRequiredChildElementValue(rootTLDFileName, tagElement, ITLDConstants11.ELEMENT_TAGCLASS);
    }
    else if (JSPVersion.V1_2.equals(parsedJSPVersion))
    {
      // Read the name of the tag, which is required.
      _name = readRequiredChildElementValue(rootTLDFileName, tagElement, ITLDConstants.ELEMENT_NAME);

      // Versions 1.2 and 2.0 use the same hyphenated names, so this branch and the next read the
      // same elements.
      _bodyContent = readChildElementValue(tagElement, ITLDConstants12.ELEMENT_BODYCONTENT);
      _description = readChildElementValue(tagElement, ITLDConstants12.ELEMENT_DESCRIPTION);
      _tagClass = readRequiredChildElementValue(rootTLDFileName, tagElement, ITLDConstants12.ELEMENT_TAGCLASS);
    }
    else
    {
      // Read the name of the tag, which is required.
      _name = readRequiredChildElementValue(rootTLDFileName, tagElement, ITLDConstants.ELEMENT_NAME);

      _bodyContent = readChildElementValue(tagElement, ITLDConstants20.ELEMENT_BODYCONTENT);
      _description = readChildElementValue(tagElement, ITLDConstants20.ELEMENT_DESCRIPTION);
      _tagClass = readRequiredChildElementValue(rootTLDFileName, tagElement, ITLDConstants20.ELEMENT_TAGCLASS);
    }

    // Gather all nested attributes.
    List<Element> attributes = findChildElementsByTagName(tagElement, ITLDConstants.ELEMENT_ATTRIBUTE);
    // Only direct attribute children are used, kept in document order. One malformed attribute
    // aborts the whole tag with TLDParseException.
    _attributes = new ArrayList<TLDNodeAttribute>(attributes.size());
    for (Element currentElement : attributes)
    {
      TLDNodeAttribute currentAttribute = new TLDNodeAttribute(rootTLDFileName, parsedJSPVersion, currentElement);
      _attributes.add(currentAttribute);
    }
  }

  // ----------------------------------------------------------------------
  //  Attribute Methods
  
  /**
   * @return the list of attributes of this {@link TLDNodeTag}.
   */
  public List<TLDNodeAttribute> getAttributes()
  {
    // This returns the internal list itself, so changes made by callers show up in this tag.
    return _attributes;
  }

  /**
   * @return the body content of this {@link TLDNodeTag}.
   */
  public String getBodyContent()
  {
    // The raw text, such as JSP, empty, tagdependent or scriptless, is not checked against those
    // values. It is null when the element is absent.
    return _bodyContent;
  }

  /**
   * @return the description of this {@link TLDNodeTag}, which may be <code>null</code>.
   */
  public String getDescription()
  {
    return _description;
  }

  /**
   * @return the name of this {@link TLDNodeTag}.
   */
  public String getName()
  {
    return _name;
  }

  /**
   * @return the tag class of this {@link TLDNodeTag}.
   */
  public String getTagClass()
  {
    return _tagClass;
  }
}
