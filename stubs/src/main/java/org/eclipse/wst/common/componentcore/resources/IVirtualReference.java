/*
 * Stand-in for Web Tools' module core: one module's dependency on another.
 */
package org.eclipse.wst.common.componentcore.resources;

public interface IVirtualReference
{
    IVirtualComponent getReferencedComponent();
}
