package com.bea.workshop.web.project.core.util.webxml;

/**
 * WebDD context parameter element.
 */
public interface IContextParam extends IDescribable, IParameterized {

    /**
     * The tag name of a Web DD param node.
     */
    public static final String NODE_CONTEXTPARAM = "context-param"; //$NON-NLS-1$
    
}//end IContextParam
