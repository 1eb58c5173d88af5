/*
 * Checked exception thrown by the TLD node readers when a required child element or attribute is
 * missing, carrying a message read from plugin resources.
 */
package com.bea.workshop.web.project.core.taglib.xml;

public class TLDParseException extends Exception {

  // ======================================================================
  //  Member Variables

  private static final long serialVersionUID = 1L;


  // ======================================================================
  //  Methods

  public TLDParseException(String message)
  {
    super(message);
  }
}
