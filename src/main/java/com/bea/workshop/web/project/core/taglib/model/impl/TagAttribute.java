package com.bea.workshop.web.project.core.taglib.model.impl;

import com.bea.workshop.web.project.core.taglib.model.ITagAttribute;

/**
 * Simple POJO class that represents a tag's attribute
 */
public class TagAttribute implements ITagAttribute
{
   
   /**
    * boolean equality for TagAttribute objects
    * @param source
    */
   public boolean equals(Object source)
   {
      // Equality and hash use the name only, so a HashSet keeps one attribute per name whatever
      // its required flag. Setting a null name makes hashCode throw.
      return source instanceof TagAttribute &&
             ((TagAttribute)source)._name.equals(_name);
   }
   
   /**
    * hashCode based on name.hashCode()
    */
   public int hashCode()
   {
      return _name.hashCode();
   }

   private boolean _isRequired;

   /**
    * Constructor for TagAttribute.
    */
   public TagAttribute()
   {
      super();
   }

   /**
    * Method isRequired.
    * @return boolean
    */
   public boolean isRequired()
   {
      return _isRequired;
   }

   /**
    * Method setRequired.
    * @param isRequired
    */
   public void setRequired(boolean isRequired)
   {
      _isRequired = isRequired;
   }

   private String _name = "";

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

}
