/*
 * Immutable pair of large and small icon paths; WebXMLPropertyBuilder builds it reflectively from
 * optional large-icon and small-icon children, so either may be null.
 */
package com.bea.workshop.web.project.core.util.webxml.impl;

import com.bea.workshop.web.project.core.util.webxml.IIcon;

class IconImpl implements IIcon {
	private final String _largeIcon;
	
	private final String _smallIcon;
	
	
	public IconImpl(final String largeIcon, final String smallIcon) {
		_largeIcon = largeIcon;
		_smallIcon = smallIcon;
	}
	
	public String getLargeIcon() {
		return _largeIcon;
	}

	public String getSmallIcon() {
		return _smallIcon;
	}

}
