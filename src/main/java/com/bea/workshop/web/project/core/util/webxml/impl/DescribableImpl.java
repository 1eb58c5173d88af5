/*
 * Holds a description fixed at construction; the builder passes null when an element has no
 * description child.
 */
package com.bea.workshop.web.project.core.util.webxml.impl;

import com.bea.workshop.web.project.core.util.webxml.IDescribable;

abstract class DescribableImpl implements IDescribable {
	private final String _description;

	public DescribableImpl(final String description) {
		_description = description;
	}
	
	public String getDescription() {
		return _description;
	}	
}
