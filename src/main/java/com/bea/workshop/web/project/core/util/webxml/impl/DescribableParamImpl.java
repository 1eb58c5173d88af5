/*
 * Immutable name/value pair with optional description, serving as both context parameter and init
 * parameter; WebXMLPropertyBuilder builds it reflectively through its three-String constructor, so
 * that signature must stay.
 */
package com.bea.workshop.web.project.core.util.webxml.impl;

import com.bea.workshop.web.project.core.util.webxml.IContextParam;
import com.bea.workshop.web.project.core.util.webxml.IInitParam;

class DescribableParamImpl extends DescribableImpl implements IContextParam,
		IInitParam {
	private final String _name;
	private final String _value;

	public DescribableParamImpl(final String name, final String value,
			final String description) {
		super(description);
		_name = name;
		_value = value;
	}

	public String getParamName() {
		return _name;
	}

	public String getParamValue() {
		return _value;
	}

}
