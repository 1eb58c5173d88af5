package com.bea.workshop.web.project.core.taglib.model.impl;

import com.bea.workshop.web.project.core.taglib.model.ITag;
import com.bea.workshop.web.project.core.taglib.model.ITagAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Simple POJO class that represents a Tag
 */
public class Tag
   implements ITag
{
   // this should not appear in a taglib
   private static final String DELIM = "<>";

   /**
    * Only addAttribute clears this flag. Add attributes through addAttribute, not the list from
    * getAttributes, so the required sets get rebuilt.
    */
   boolean _upToDate = false;
   
   private HashSet<ITagAttribute> _requiredAttributes = null;
   private Collection<String> _requiredAttributeNames = null;
   
   
   /**
    * Convert taglib and tag to a string
    * 
    * @param taglibURN
    * @param tagName
    */
   public static String toGlobalID(String taglibURN, String tagName)
   {
      // Example: toGlobalID("core", "out") gives "core<>out".
      return taglibURN + DELIM + tagName;
   }


   /**
    * Get the taglib ID from the globalID
    * @param globalID
    */
   public static String getGlobalIDURN(String globalID)
   {
      assert globalID != null ;
      
      // Splits at the last delimiter, so a URN that itself contains "<>" survives: "a<>b<>c" gives
      // "a<>b".
      int lastDelimiter = globalID.lastIndexOf(DELIM);
      assert lastDelimiter >= 0 ;
      return globalID.substring(0, lastDelimiter);
   }
   
   
   /**
    * boolean equality for Tag objects
    * @param object
    */
   public boolean equals(Object object)
   {
      return object instanceof Tag &&
             getGlobalID().equals(((Tag)object).getGlobalID());
   }

   /**
    * hashCode based on hashCode of global ID
    */
   public int hashCode()
   {
      return getGlobalID().hashCode();
   }

   private String _globalID;
   
   /**
    * Computed once and cached. A later setName or setTaglib does not change it, so set both before
    * the first call; Taglib.addTag makes that call.
    */
   public String getGlobalID()
   {
      if ( _globalID == null )
      {
         _globalID = _taglib.getReliableURN() + DELIM + _name ;
      }
      return _globalID ;
   }


   private List<ITagAttribute> _attributes = new ArrayList<ITagAttribute>();
   private ITag.BodyContentType _bodyContent;
   private String _name;
   private Taglib _taglib;
   private String _tagClass;

   /**
    * Constructor for Tag.
    */
   public Tag()
   {
      super();
   }

   /**
    * Method addAttribute.
    * @param attr
    */
   public void addAttribute(ITagAttribute attr)
   {
      _attributes.add(attr);
      _upToDate = false ;
   }

   /**
    * Method getAttributes.
    * @return List
    */
   public List<ITagAttribute> getAttributes()
   {
      return _attributes;
   }

   /**
    * Rebuilds both required collections when the flag is cleared. The name list keeps attribute
    * order. The set keeps only one of several attributes with the same name.
    */
   private void updateRequiredAttributes()
   {
      if ( !_upToDate || _requiredAttributes == null ||
            _requiredAttributeNames == null )
      {
         _requiredAttributes = new HashSet<ITagAttribute>(_attributes.size());
         _requiredAttributeNames = new ArrayList<String>(_attributes.size());
         for(ITagAttribute nextAttr: _attributes)
         {
            if ( nextAttr.isRequired() )
            {
               _requiredAttributes.add(nextAttr);
               _requiredAttributeNames.add(nextAttr.getName());
            }
         }
         _upToDate = true;
      }
   }

   
   /*
    * @see com.bea.workshop.web.project.core.taglib.model.ITag#getRequiredAttributeNames()
    */
   public Collection<String> getRequiredAttributeNames()
   {
      updateRequiredAttributes();
      
      // Returns the internal collection. A rebuild replaces it rather than changing the one handed
      // out.
      return _requiredAttributeNames;
   }

   public Set<ITagAttribute> getRequiredAttributes()
   {
      updateRequiredAttributes();
      
      return _requiredAttributes;
   }
   
   /**
    * Method getBodyContent.
    * @return BodyContentType
    */
   public ITag.BodyContentType getBodyContent()
   {
      return _bodyContent;
   }

   /**
    * Method setBodyContent.
    * @param bodyContent BodyContentType
    */
   public void setBodyContent(ITag.BodyContentType bodyContent)
   {
      _bodyContent = bodyContent;
   }

   /**
    * Method getName.
    * @return String
    */
   public String getName()
   {
      return _name;
   }

   /**
    * Method setName.
    * @param name String
    */
   public void setName(String name)
   {
      _name = name;
   }

   /* (non-Javadoc)
    * @see com.bea.workshop.web.project.core.taglib.model.ITag#getTaglib()
    */
   public Taglib getTaglib()
   {
      return _taglib;
   }

   public void setTaglib(Taglib taglib)
   {
      _taglib = taglib;
   }

   /**
    * Method getTagClass.
    * @return String
    */
   public String getTagClass()
   {
      return _tagClass;
   }

   /**
    * Method setTagClass.
    * @param tagClass String
    */
   public void setTagClass(String tagClass)
   {
      _tagClass = tagClass;
   }

}
