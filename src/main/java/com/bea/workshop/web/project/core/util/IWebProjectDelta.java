package com.bea.workshop.web.project.core.util;

import org.eclipse.core.resources.IProject;

/**
 * Holds details of what has changed within the web project.
 */
public interface IWebProjectDelta
{
	/**
	 * Each type is a distinct bit so one delta can carry several changes. For example, 2 | 4 = 6
	 * means the taglibs and web.xml both changed.
	 */
	public static final int PROJECT_REMOVED = 1;
	public static final int TAGLIBS_UPDATED = 2;
	public static final int WEBXML_UPDATED = 4;
	
	public IProject getProject();
	
	public int getType();
}
