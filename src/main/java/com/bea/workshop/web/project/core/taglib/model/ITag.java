/*
 * Read-only view of one tag in a tag library: its name, handler class, attributes, owning taglib,
 * body content kind and a global ID that identifies it across taglibs.
 */
package com.bea.workshop.web.project.core.taglib.model;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface ITag {
  public String getGlobalID();

  public List<ITagAttribute> getAttributes();

  public ITag.BodyContentType getBodyContent();

  public String getName();

  public Set<ITagAttribute> getRequiredAttributes();

  public Collection<String> getRequiredAttributeNames();

  public String getTagClass();
  
  public ITaglib getTaglib();

  public static enum BodyContentType {
    TAGDEPENDENT, JSP, EMPTY, SCRIPTLESS;

    /**
     * Matching is exact and case-sensitive, so null, "JSP" or any other unknown text falls back to
     * JSP.
     */
    public static BodyContentType parse(String value) {
      BodyContentType type = BodyContentType.JSP;
      if (value == null) {
        return type;
      }

      if (value.equals("tagdependent")) {
        type = BodyContentType.TAGDEPENDENT;
      } else if (value.equals("empty")) {
        type = BodyContentType.EMPTY;
      } else if (value.equals("scriptless")) {
        type = BodyContentType.SCRIPTLESS;
      }

      return type;
    }
  }
}
