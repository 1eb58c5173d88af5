/*
 * Stand-in for Web Tools' module core: the properties of the operation that adds modules to
 * another module (an EAR, for example).
 */
package org.eclipse.wst.common.componentcore.datamodel.properties;

/**
 * Only two properties here; the library's interface declares further ones.
 */
public interface ICreateReferenceComponentsDataModelProperties
{
    /** The referencing module, an IVirtualComponent. */
    String SOURCE_COMPONENT = "ICreateReferenceComponentsDataModelProperties.SOURCE_COMPONENT";

    /** The modules to reference, a List of IVirtualComponent. */
    String TARGET_COMPONENT_LIST = "ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT";
}
