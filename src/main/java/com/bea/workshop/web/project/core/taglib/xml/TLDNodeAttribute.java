package com.bea.workshop.web.project.core.taglib.xml;

import org.w3c.dom.Element;

/**
 * {@link TLDNodeAttribute} wraps an attribute node of a taglib's XML model.
 * 
 *
 */
public class TLDNodeAttribute extends TLDNode
{

  // ======================================================================
  //  Member Variables

  private final String  _name;
  private final boolean _required;


  // ======================================================================
  //  Methods

  /**
   * Construct a new {@link TLDNodeAttribute}.
   * 
   * @param rootTLDFileName Name of the root TLD file.
   * @param parsedJSPVersion The discovered/target version of JSP.
   * @param attributeElement The Element that represents an XML attribute.
   */
  TLDNodeAttribute(String rootTLDFileName, JSPVersion parsedJSPVersion, Element attributeElement) throws TLDParseException
  {
    // The superclass constructor reads the id attribute before the element name and version checks
    // below run.
    super(rootTLDFileName, parsedJSPVersion, attributeElement);

    // Is this an attribute element?
    assert "attribute".equals(attributeElement.getNodeName());  // NOI18N
    
    // For now, limiting to known versions of JSP.
    assert JSPVersion.V1_1.equals(parsedJSPVersion) || JSPVersion.V1_2.equals(parsedJSPVersion) || JSPVersion.V2_0.equals(parsedJSPVersion)
      : "Unknown taglib version:" + parsedJSPVersion; //$NON-NLS-1$

    // All the JSP specifications use the same structure for attributes.

    // Read the name of the attribute, which is required.
    _name = readRequiredChildElementValue(rootTLDFileName, attributeElement, ITLDConstants.ELEMENT_NAME);

    // Read the required flag of the attribute, whose absence is interpreted as false.
    String textRequired = readChildElementValue(attributeElement, ITLDConstants.ELEMENT_REQUIRED);
    // Only true or yes count, in any case, for example TRUE or Yes. The values false, no or 1, or
    // a missing or empty element, all give false.
    _required = 
      (textRequired != null) && (
        textRequired.equalsIgnoreCase(ITLDConstants.TRUE) ||
        textRequired.equalsIgnoreCase(ITLDConstants.YES));
  }

  /**
   * @return the name of this {@link TLDNodeAttribute}.
   */
  public String getName()
  {
    // This can be null when the name element is present but empty. A missing name element throws
    // instead.
    return _name;
  }

  /**
   * @return the required flag of this {@link TLDNodeAttribute}.
   */
  public boolean getRequired()
  {
    return _required;
  }
}
