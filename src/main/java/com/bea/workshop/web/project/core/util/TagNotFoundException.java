package com.bea.workshop.web.project.core.util;

import com.bea.workshop.web.project.core.taglib.model.ITaglib;

import java.util.Collection;

/**
 * Represents an error when a tag cannot be located within a collection of taglibs.
 */
public class TagNotFoundException extends Exception 
{
	private static final long serialVersionUID = 3690198763066896432L;
	private String _globalID;
	/**
	 * The searched taglibs are stored as the given reference and not copied, so later changes to
	 * that collection show through here.
	 */
	private Collection<ITaglib> _searched;
	
	/**
	 * Create a new exception.
	 * @param globalID The id of the tag that was sought.
	 * @param searched All the TLDs that were searched and failed to contain the tag represented by the globalID.
	 */
	public TagNotFoundException(String globalID, Collection<ITaglib> searched)
	{
		_globalID = globalID;
		_searched = searched;
	}
	
	/**
	 * Get all the TLD instances that were searched.
	 * @return all the TLD instance that were -not- able to contain the tag that was sought.
	 */
	public Collection<ITaglib> getSearchedTaglibs()
	{
		// Returns the stored collection itself, which is null if the constructor was given null.
		return _searched;
	}
	
	/**
	 * Get the Tag ID (full globalID of the tag) that could not be found.
	 * @return the globalID of the tag for which this exception is thrown.
	 */
	public String getTargetTagID()
	{
		return _globalID;
	}
}
