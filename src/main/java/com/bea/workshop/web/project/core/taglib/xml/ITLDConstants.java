/*
 * Element, attribute and value names common to tag library descriptor XML, inherited by the JSP
 * 1.1, 1.2 and 2.0 constant interfaces.
 */
package com.bea.workshop.web.project.core.taglib.xml;

/**
 * These constants are used across all TLDConstants of all available specifications.
 *
 *
 */
public interface ITLDConstants
{
  String ELEMENT_ATTRIBUTE = "attribute";
  String ELEMENT_NAME = "name";
  String ELEMENT_REQUIRED = "required";
  String ELEMENT_TAG = "tag";
  String ELEMENT_TAGLIB = "taglib";
  String ELEMENT_URI = "uri";
  
  String ATTR_ID = "id";
  String ATTR_XMLNS = "xmlns";

  /**
   * Both this and YES are matched case-insensitively to mark an attribute as required.
   */
  String TRUE = "true";
  String YES = "yes";

  String BODYCONTENT_EMPTY = "empty";
  String BODYCONTENT_JSP = "JSP";
  String BODYCONTENT_TAGDEPENDENT = "tagdependent";
}
