/*
 * Stand-in for Web Tools' module core: the data model of the reference-creating operation.
 */
package org.eclipse.wst.common.componentcore.internal.operation;

import java.util.ArrayList;
import java.util.Set;

import org.eclipse.wst.common.componentcore.datamodel.properties.ICreateReferenceComponentsDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

public class CreateReferenceComponentsDataModelProvider extends AbstractDataModelProvider
        implements ICreateReferenceComponentsDataModelProperties
{
    @SuppressWarnings("unchecked")
    @Override
    public Set getPropertyNames()
    {
        // Only these two names are added; the library's provider registers further ones, such as
        // deploy paths.
        Set names = super.getPropertyNames();
        names.add(SOURCE_COMPONENT);
        names.add(TARGET_COMPONENT_LIST);
        return names;
    }

    @Override
    public Object getDefaultProperty(String propertyName)
    {
        return TARGET_COMPONENT_LIST.equals(propertyName) ? new ArrayList<Object>() : super.getDefaultProperty(propertyName);
    }

    @Override
    public IDataModelOperation getDefaultOperation()
    {
        return new CreateReferenceComponentsOp(model);
    }
}
