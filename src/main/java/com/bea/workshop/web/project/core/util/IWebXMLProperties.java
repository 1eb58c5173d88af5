package com.bea.workshop.web.project.core.util;

import com.bea.workshop.web.project.core.util.webxml.IContextParam;
import com.bea.workshop.web.project.core.util.webxml.IFilter;
import com.bea.workshop.web.project.core.util.webxml.IFilterMapping;

import java.util.Collection;

/**
 * INTERNAL: This class is not intended to be instantiated or extended publicly. 
 * 
 * This interface provides read only access to the context of the WEB-INF\web.xml
 * file
 */
public interface IWebXMLProperties 
{
	/**
	 * Lookups by name or class. Filter mappings come back as a collection because one filter name
	 * can appear in several filter-mapping entries.
	 */
	public IContextParam getContextParamByName(String name);
	
	public IFilter getFilterByClass(String filterClass);
	
	public Collection<IFilterMapping> getFilterMappingsByName(String name);
}
