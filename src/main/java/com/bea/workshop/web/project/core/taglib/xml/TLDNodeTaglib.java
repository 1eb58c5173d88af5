package com.bea.workshop.web.project.core.taglib.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * {@link TLDNodeTaglib} wraps the taglib node of a taglib's XML model.
 * 
 *
 */
public class TLDNodeTaglib extends TLDNode
{

  // ======================================================================
  //  Member Variables

  private final String _displayName;
  private final String _shortName;
  private final List<TLDNodeTag> _tags;
  private final String _uri;


  // ======================================================================
  //  Methods

  /**
   * Construct a new {@link TLDNodeTaglib}.
   * 
   * @param rootTLDFileName Name of the root TLD file.
   * @param parsedJSPVersion The discovered/target version of JSP.
   * @param tagElement The taglib Element of the XML document.
   */
  public TLDNodeTaglib(String rootTLDFileName, JSPVersion parsedJSPVersion, Element tagElement) throws TLDParseException
  {
    super(rootTLDFileName, parsedJSPVersion, tagElement);

    // Is this a taglib element?
    assert ITLDConstants.ELEMENT_TAGLIB.equals(tagElement.getNodeName());
    
    // For now, limiting to known versions of JSP.
    assert JSPVersion.V1_1.equals(parsedJSPVersion) || JSPVersion.V1_2.equals(parsedJSPVersion) || JSPVersion.V2_0.equals(parsedJSPVersion)
      : "Unknown taglib version:" + parsedJSPVersion; //$NON-NLS-1$

    // Read the short name, which is required.
    if (JSPVersion.V1_1.equals(parsedJSPVersion))
    {
      // Version 1.1 has no display-name element, so the display name is always null for 1.1.
      _displayName = null;
      _shortName = readRequiredChildElementValue(rootTLDFileName, tagElement, ITLDConstants11.ELEMENT_SHORTNAME);
    }
    else if (JSPVersion.V1_2.equals(parsedJSPVersion))
    {
      _displayName = readChildElementValue(tagElement, ITLDConstants12.ELEMENT_DISPLAYNAME);
      _shortName = readRequiredChildElementValue(rootTLDFileName, tagElement, ITLDConstants12.ELEMENT_SHORTNAME);
    }
    else // JSP 2.0
    {
      _displayName = readChildElementValue(tagElement, ITLDConstants20.ELEMENT_DISPLAYNAME);
      _shortName = readRequiredChildElementValue(rootTLDFileName, tagElement, ITLDConstants20.ELEMENT_SHORTNAME);
    }
    
    // Read the URI, which is supposed be required, but we tolerate its absence anyway.
    _uri = readChildElementValue(tagElement, ITLDConstants.ELEMENT_URI);

    // Scan for nested tags.
    NodeList tags = tagElement.getElementsByTagName(ITLDConstants.ELEMENT_TAG);
    // getElementsByTagName matches tag elements at any depth in document order, not only direct
    // children of taglib.
    int tagcount = tags.getLength();
    _tags = new ArrayList<TLDNodeTag>(tagcount);
    for (int i = 0; i < tagcount; i++)
    {
      // getElementsByTagName only returns elements, so the cast is safe.
      Element currentElement = (Element)tags.item(i);
      // One invalid tag throws and aborts the whole taglib, so no partial tag list is kept.
      TLDNodeTag currentTag = new TLDNodeTag(rootTLDFileName, parsedJSPVersion, currentElement);
      _tags.add(currentTag);
    }
  }

  /**
   * @return the displayName of this {@link TLDNodeTaglib}.
   */
  public String getDisplayName()
  {
    return _displayName;
  }

  /**
   * @return the shortName of this {@link TLDNodeTaglib}.
   */
  public String getShortName()
  {
    return _shortName;
  }

  /**
   * @return the list of tags of this {@link TLDNodeTaglib}.
   */
  public List<TLDNodeTag> getTags()
  {
    // This returns the internal list itself, not a copy.
    return _tags;
  }

  /**
   * @return the URI of this {@link TLDNodeTaglib}.
   */
  public String getURI()
  {
    // This may be null, because the uri element is not enforced here.
    return _uri;
  }
}
