/*
 * Read-only view of one tag attribute: its name and whether it must be given.
 */
package com.bea.workshop.web.project.core.taglib.model;

public interface ITagAttribute {
  public String getName();

  public boolean isRequired();
}
