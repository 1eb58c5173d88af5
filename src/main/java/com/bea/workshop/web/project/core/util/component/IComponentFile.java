/*
 * Declares where a project's component settings file lives, the XML element and attribute names a
 * reader looks for in it, and the two values such a reader exposes: the context root and the root
 * folder path.
 */
package com.bea.workshop.web.project.core.util.component;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public interface IComponentFile {
	static final IPath WTPCOMPONENTS_EXTENSION_10 =
		new Path(".settings/.component"); //$NON-NLS-1$
	static final IPath WTPCOMPONENTS_EXTENSION_15 =
		new Path(".settings/org.eclipse.wst.common.component"); //$NON-NLS-1$
						
	static final String NODE_WBRESOURCE = "wb-resource"; //$NON-NLS-1$
	static final String NODE_WBRESOURCE_ATTR_DEPLOYPATH = "deploy-path"; //$NON-NLS-1$
	static final String NODE_WBRESOURCE_ATTR_SOURCEPATH = "source-path"; //$NON-NLS-1$
	
	/**
	 * Deploy path of the resource mapping whose source path is the web content root.
	 */
	static final String DEPLOYPATH_ROOT = "/"; //$NON-NLS-1$
	
	static final String NODE_PROPERTY = "property"; //$NON-NLS-1$
	static final String NODE_PROPERTY_ATTR_NAME = "name"; //$NON-NLS-1$
	static final String NODE_PROPERTY_ATTR_VALUE = "value"; //$NON-NLS-1$
	
	static final String PROP_CONTEXTROOT = "context-root"; //$NON-NLS-1$
	
	String getContextRoot();
	IPath getRootFolderPath();
}
