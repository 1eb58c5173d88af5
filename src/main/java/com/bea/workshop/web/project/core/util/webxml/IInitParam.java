package com.bea.workshop.web.project.core.util.webxml;

/**
 * WebDD init parameter element.
 */
public interface IInitParam extends IDescribable, IParameterized {

    /**
     * The tag name of a Web DD init param node.
     */
    public static final String NODE_INITPARAM = "init-param"; //$NON-NLS-1$
    
    
    
}//end IInitParam
