package com.bea.workshop.web.project.core.taglib.xml;

/**
 * Constants used in the TLD xml used by version 1.2 of the JSP specification.
 *
 *
 */
public interface ITLDConstants12 extends ITLDConstants
{
  String DOCTYPE = "http://java.sun.com/dtd/web-jsptaglibrary_1_2.dtd";
  /**
   * Unlike 1.1, the namespace here is a different string from the DTD URL.
   */
  String FIXED_NAMESPACE = "http://java.sun.com/JSP/TagLibraryDescriptor";  // NOI18N

  /**
   * From 1.2 on, element names are hyphenated, and these values match those in ITLDConstants20.
   */
  String ELEMENT_BODYCONTENT = "body-content";
  String ELEMENT_DESCRIPTION = "description";
  String ELEMENT_DISPLAYNAME = "display-name";
  String ELEMENT_JSPVERSION = "jsp-version";
  String ELEMENT_SHORTNAME = "short-name";
  String ELEMENT_TAGCLASS = "tag-class";
  String ELEMENT_TLIBVERSION = "tlib-version";
}
