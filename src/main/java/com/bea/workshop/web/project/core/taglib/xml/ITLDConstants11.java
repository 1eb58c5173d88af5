package com.bea.workshop.web.project.core.taglib.xml;

/**
 * Constants used in the TLD xml used by version 1.1 of the JSP specification.
 *
 *
 */
public interface ITLDConstants11 extends ITLDConstants
{
  String DOCTYPE = "http://java.sun.com/j2ee/dtds/web-jsptaglibrary_1_1.dtd";
  /**
   * JSP 1.1 has no separate namespace, so the DTD URL is also used as the namespace value.
   */
  String FIXED_NAMESPACE = DOCTYPE;

  /**
   * Version 1.1 uses run-together element names, for example bodycontent rather than body-content.
   */
  String ELEMENT_BODYCONTENT = "bodycontent";
  String ELEMENT_JSPVERSION = "jspversion";
  String ELEMENT_SHORTNAME = "shortname";
  String ELEMENT_TAGCLASS = "tagclass";
  String ELEMENT_TLIBVERSION = "tlibversion";
}
