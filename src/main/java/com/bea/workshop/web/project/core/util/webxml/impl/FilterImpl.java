package com.bea.workshop.web.project.core.util.webxml.impl;

import com.bea.workshop.web.project.core.util.webxml.IFilter;
import com.bea.workshop.web.project.core.util.webxml.IIcon;
import com.bea.workshop.web.project.core.util.webxml.IInitParam;

import java.util.Collections;
import java.util.List;

public class FilterImpl extends DescribableImpl implements IFilter {
	
	private final String _displayName;
	
	private final IIcon _icon;
	
	private final String _filterName;
	
	private final String _filterClass;
	
	private final List<IInitParam> _initParams;
	
	
	/**
	 * The parameter types and order must match the reflective lookup and argument list in
	 * WebXMLPropertyBuilder. Optional fields are null when absent, and initParams is null when
	 * there is no init-param; getInitParams then gives an empty list.
	 */
	public FilterImpl(final String description, final String displayName, 
			final IIcon icon, final String filterName, final String filterClass, 
			final List<IInitParam> initParams) {
		super(description);
		_displayName = displayName;
		_icon = icon;
		_filterName = filterName;
		_filterClass = filterClass;
		_initParams = initParams != null ? initParams : Collections.<IInitParam>emptyList();
	}
	
	public String getDisplayName() {
		return _displayName;
	}

	public String getFilterClass() {
		return _filterClass;
	}

	public String getFilterName() {
		return _filterName;
	}

	public IIcon getIcon() {
		return _icon;
	}

	public List<IInitParam> getInitParams() {
		return _initParams;
	}
}
