package com.bea.workshop.web.project.core.util;

/**
 * Fired when a project has changed.
 */
public interface IWebProjectChangedListener 
{
	/**
	 * The delta's type may combine several flag bits, so test it with a mask rather than with
	 * equality.
	 */
	public void webProjectUpdated(IWebProjectDelta delta);
}
