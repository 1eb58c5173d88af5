package com.bea.workshop.web.project.core.util.webxml;

import java.util.List;

/**
 * WebDD filter-mapping element.
 */
public interface IFilterMapping {

    /**
     * The tag name of a Web DD dispatcher node.
     */
    public static final String NODE_DISPATCHER = "dispatcher"; //$NON-NLS-1$

    /**
     * The tag name of a Web DD filter-mapping node.
     */
    public static final String NODE_FILTERMAPPING = "filter-mapping"; //$NON-NLS-1$

    /**
     * The tag name of a Web DD filter name node.
     */
    public static final String NODE_FILTERNAME = "filter-name"; //$NON-NLS-1$

    /**
     * The tag name of a Web DD servlet name node.
     */
    public static final String NODE_SERVLETNAME = "servlet-name"; //$NON-NLS-1$

    /**
     * The tag name of a Web DD URL pattern node.
     */
    public static final String NODE_URLPATTERN = "url-pattern"; //$NON-NLS-1$
    
    
    
    /**
     * Get the dispatcher (zero or more).
     * 
     * @return A (possibly empty) list of dispatchers.
     */
    public abstract List<String> getDispatchers ();
    
    /**
     * Get the filter name.
     * 
     * @return The filter name (may be <code>null</code>).
     */
    public abstract String getFilterName ();
    
    /**
     * Get the servlet name.
     * 
     * @return The servlet name (may be <code>null</code>).
     */
    public abstract String getServletName ();
    
    /**
     * Get the URL pattern.
     * 
     * @return The URL pattern (may be <code>null</code>).
     */
    public abstract String getURLPattern ();
    
    
    
}//end IFilterMapping
