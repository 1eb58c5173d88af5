package com.bea.workshop.web.project.core.util.webxml;

/**
 * WebDD parameterized element.
 */
public interface IParameterized {

    /**
     * The tag name of a Web DD param name node.
     */
    public static final String NODE_PARAMNAME = "param-name"; //$NON-NLS-1$

    /**
     * The tag name of a Web DD param value node.
     */
    public static final String NODE_PARAMVALUE = "param-value"; //$NON-NLS-1$
    
    
    
    /**
     * Get the param name.
     * 
     * @return The param name (may be <code>null</code>).
     */
    public abstract String getParamName ();
    
    /**
     * Get the param value.
     * 
     * @return The param value (may be <code>null</code>).
     */
    public abstract String getParamValue ();
    
    
    
}//end IParameterized
