package com.bea.workshop.web.project.core.util.webxml;

import java.util.List;

/**
 * WebDD filter element.
 */
public interface IFilter extends IDescribable {

    /**
     * The tag name of a Web DD display name node.
     */
    public static final String NODE_DISPLAYNAME = "display-name"; //$NON-NLS-1$

    /**
     * The tag name of a Web DD filter node.
     */
    public static final String NODE_FILTER = "filter"; //$NON-NLS-1$

    /**
     * The tag name of a Web DD filter name node.
     */
    public static final String NODE_FILTERNAME = "filter-name"; //$NON-NLS-1$

    /**
     * The tag name of a Web DD filter class node.
     */
    public static final String NODE_FILTERCLASS = "filter-class"; //$NON-NLS-1$
    
    /**
     * The tag name of a Web DD icon node.
     */
    public static final String NODE_ICON = "icon"; //$NON-NLS-1$
    
    /**
     * The tag name of a Web DD init param node.
     */
    public static final String NODE_INITPARAM = "init-param"; //$NON-NLS-1$
    
    
    
    /**
     * Get the display name.
     * 
     * @return The display name (may be <code>null</code>).
     */
    public abstract String getDisplayName ();
    
    /**
     * Get the filter class (fully qualified name).
     * 
     * @return The fully qualified filter class name (may be <code>null</code>).
     */
    public abstract String getFilterClass ();
    
    /**
     * Get the filter name.
     * 
     * @return The filter name (may be <code>null</code>).
     */
    public abstract String getFilterName ();
    
    /**
     * Get the icon (filter icon).
     * 
     * @return The icon (may be <code>null</code>).
     */
    public abstract IIcon getIcon ();
    
    /**
     * Get the init parameter (zero or more).
     * 
     * @return A (possibly empty) list of init parameters.
     */
    public abstract List<IInitParam> getInitParams ();
    
    
    
}//end IFilter
