package com.bea.workshop.web.project.core.util.webxml;

/**
 * WebDD describable element.
 */
public interface IDescribable {

    /**
     * The tag name of a Web DD description node.
     */
    public static final String NODE_DESCRIPTION = "description"; //$NON-NLS-1$
    
    
    
    /**
     * Get the description.
     * 
     * @return The description (may be <code>null</code>).
     */
    public abstract String getDescription ();
    
    
    
}//end IDescribable
