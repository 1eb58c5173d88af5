/*
 * Read-only view of a parsed tag library: its names, its URI, its location and its tags, which can
 * also be looked up by global ID.
 */
package com.bea.workshop.web.project.core.taglib.model;

import java.util.List;

public interface ITaglib {
  public String getDisplayName();

  public String getReliableURN();

  public String getShortName();
  
  public String getRelativeLocation();

  public List<ITag> getTags();

  public ITag getTagByGlobalID(String id);

  public String getURI();
}
