/*
 * Names used in JSP 2.0 tag library descriptors, which are identified by an XML schema location
 * and namespace rather than a DTD and add tag files, dynamic attributes and scriptless bodies.
 */
package com.bea.workshop.web.project.core.taglib.xml;

/**
 * Constants used in the TLD xml used by version 2.0 of the JSP specification.
 *
 *
 */
public interface ITLDConstants20 extends ITLDConstants
{
  String SCHEMA_PATH = "http://java.sun.com/xml/ns/j2ee/web-jsptaglibrary_2_0.xsd";
  String SCHEMA_NAMESPACE = "http://java.sun.com/xml/ns/j2ee";

  /**
   * These values match the 1.2 interface, so the 1.2 and 2.0 readers differ only in which
   * interface they name.
   */
  String ELEMENT_BODYCONTENT = "body-content";
  String ELEMENT_DESCRIPTION = "description";
  String ELEMENT_DISPLAYNAME = "display-name";
  String ELEMENT_DYNAMICATTRIBUTES = "dynamic-attributes";
  String ELEMENT_EXAMPLE = "example";
  String ELEMENT_PATH = "path";
  String ELEMENT_SHORTNAME = "short-name";
  String ELEMENT_TAGCLASS = "tag-class";
  String ELEMENT_TAGFILE = "tag-file";
  String ELEMENT_TLIBVERSION = "tlib-version";
  
  String ATTR_VERSION = "version";
  String ATTR_XSISCHEMALOACTION = "xsi:schemaLocation";

  String BODYCONTENT_SCRIPTLESS = "scriptless";
}
