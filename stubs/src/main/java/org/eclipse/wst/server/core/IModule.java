/*
 * Stand-in for Web Tools' server core: a deployable module.
 */
package org.eclipse.wst.server.core;

public interface IModule
{
    String getName();
}
