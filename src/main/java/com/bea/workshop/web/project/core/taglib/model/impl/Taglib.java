package com.bea.workshop.web.project.core.taglib.model.impl;

import com.bea.workshop.web.project.core.taglib.model.ITag;
import com.bea.workshop.web.project.core.taglib.model.ITaglib;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Simple POJO class that represents a Taglib
 */
public class Taglib
   implements ITaglib
{
   private Map<String,ITag> _globalIDTagMap;
   private String _displayName;
   private String _shortName;
   /**
    * Returned directly by getTags. Adding to that list bypasses the global ID map.
    */
   private List<ITag> _tags = new Vector<ITag>();
   private String _relativeLocation;
   private String _reliableURN;
   private String _uri;

   /**
    * Constructor for Taglib.
    */
   public Taglib()
   {
      super();
      _globalIDTagMap = new HashMap<String,ITag>();
   }

   /**
    * toString for Taglib
    */
   public String toString()
   {
      // Example output: "u(a;b;)" for URI "u" with tags a and b.
      StringBuffer buffer = new StringBuffer() ;
      buffer.append(_uri);
      buffer.append("(") ;
      for(ITag nextTag: _tags)
      {
         buffer.append(nextTag.getName());
         buffer.append(";");
      }
      buffer.append(")");

      return buffer.toString();
   }

   public String getDisplayName()
   {
      return _displayName;
   }

   public void setDisplayName(String displayName)
   {
      _displayName = displayName;
   }

   /**
    * Method getShortName.
    * @return String
    */
   public String getShortName()
   {
      return _shortName;
   }

   /**
    * Method setShortName.
    * @param shortName String
    */
   public void setShortName(String shortName)
   {
      _shortName = shortName;
   }

   /**
    * Method addTag.
    * @param tag
    */
   public void addTag(ITag tag)
   {
      // Reads the tag's global ID here, which fixes it. The tag's name and taglib, with URI set,
      // must be in place first. A repeated ID replaces the map entry, but the list keeps both
      // tags.
      assert tag != null ;
      _tags.add(tag);
      _globalIDTagMap.put(tag.getGlobalID(), tag);
   }

   /**
    * Method getTags.
    * @return List<ITag>
    */
   public List<ITag> getTags()
   {
      return _tags;
   }

   public ITag getTagByGlobalID(String globalID)
   {
      assert globalID != null;
      return _globalIDTagMap.get(globalID);
   }

   public Map<String,ITag> getGlobalIDTagMap()
   {
      return _globalIDTagMap;
   }

   /**
    * Method getRelativeLocation.
    * @return String
    */
   public String getRelativeLocation()
   {
      return _relativeLocation;
   }

   /**
    * Method getReliableURN.
    * @return String
    */
   public String getReliableURN()
   {
      return _reliableURN;
   }

   /**
    * @return Returns the uri.
    */
   public String getURI()
   {
      return _uri;
   }

   /**
    * @param uri The uri to set.
    * @param relativeLocation The relativeLocation to set
    */
   public void setURI(String uri, String relativeLocation)
   {
      // Example: uri "" with location "/WEB-INF/a.tld" gives reliable URN "/WEB-INF/a.tld". Call
      // this before adding tags, since their global IDs embed the URN.
      _uri = uri;
      _relativeLocation = relativeLocation;

      _reliableURN = uri ;
      if ( uri == null || uri.length() == 0 )
      {
         _reliableURN = relativeLocation ;
      }
   }
}
