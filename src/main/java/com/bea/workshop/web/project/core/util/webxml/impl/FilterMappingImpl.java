package com.bea.workshop.web.project.core.util.webxml.impl;

import com.bea.workshop.web.project.core.util.webxml.IFilterMapping;

import java.util.Collections;
import java.util.List;

class FilterMappingImpl implements IFilterMapping {
	private final String _filterName;

	private final String _urlPattern;
	
	private final String _servletName;
	
	private final List<String> _dispatchers;
	
	
	/**
	 * The parameter order must match the reflective lookup in WebXMLPropertyBuilder. urlPattern,
	 * servletName and dispatchers are null when their elements are absent; getDispatchers then
	 * gives an empty list.
	 */
	public FilterMappingImpl(final String filterName, final String urlPattern, 
			final String servletName, final List<String> dispatchers) {
		_filterName = filterName;
		_urlPattern = urlPattern;
		_servletName = servletName;
		_dispatchers = dispatchers != null ? dispatchers : Collections.<String>emptyList();
		
	}
	public List<String> getDispatchers() {
		return _dispatchers;
	}

	public String getFilterName() {
		return _filterName;
	}

	public String getServletName() {
		return _servletName;
	}

	public String getURLPattern() {
		return _urlPattern;
	}

}
