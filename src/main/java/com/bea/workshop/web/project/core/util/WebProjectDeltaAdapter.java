/*
 * Pairs a project with bit-flag change types; or() merges another delta's flags so several changes
 * reach listeners as one delta.
 */
package com.bea.workshop.web.project.core.util;

import org.eclipse.core.resources.IProject;

/**
 * Implementation of a Web Project Delta
 */
public class WebProjectDeltaAdapter implements IWebProjectDelta 
{
	private final IProject _project;
	private int _type;
	
	public WebProjectDeltaAdapter(IProject project, int type)
	{
		_project = project;
		_type = type;
	}
	
	public IProject getProject()
	{
		return _project;
	}
	
	public int getType()
	{
		return _type;
	}
	
	public void or(IWebProjectDelta delta)
	{
		// Bitwise OR keeps both sets of flags, so TAGLIBS_UPDATED (2) merged with WEBXML_UPDATED
		// (4) gives 6.
		_type = _type | delta.getType();
	}
}
