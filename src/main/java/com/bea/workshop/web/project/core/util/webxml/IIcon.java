package com.bea.workshop.web.project.core.util.webxml;

/**
 * WebDD icon element.
 */
public interface IIcon {

    /**
     * The tag name of a Web DD icon node.
     */
    public static final String NODE_ICON = "icon"; //$NON-NLS-1$

    /**
     * The tag name of a Web DD large icon node.
     */
    public static final String NODE_LARGEICON = "large-icon"; //$NON-NLS-1$
    
    /**
     * The tag name of a Web DD small icon node.
     */
    public static final String NODE_SMALLICON = "small-icon"; //$NON-NLS-1$
    
    
    
    /**
     * Get the large icon.
     * 
     * @return The large icon relative location (may be <code>null</code>).
     */
    public abstract String getLargeIcon ();
    
    /**
     * Get the small icon.
     * 
     * @return The small icon relative location (may be <code>null</code>).
     */
    public abstract String getSmallIcon ();
    
    
    
}//end IIcon
