/*
 * Stand-in for Web Tools' module core: adds the target modules to the source module's references.
 */
package org.eclipse.wst.common.componentcore.internal.operation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.datamodel.properties.ICreateReferenceComponentsDataModelProperties;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class CreateReferenceComponentsOp extends AbstractDataModelOperation
        implements ICreateReferenceComponentsDataModelProperties
{
    public CreateReferenceComponentsOp(IDataModel model)
    {
        super(model);
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info)
    {
        IVirtualComponent source = (IVirtualComponent) model.getProperty(SOURCE_COMPONENT);
        List<IVirtualReference> references = new ArrayList<IVirtualReference>();
        for (Object target : (List<?>) model.getProperty(TARGET_COMPONENT_LIST))
        {
            if (target != null)
            {
                // Every target goes under the module root; the library reads the deploy path from
                // the model instead.
                references.add(ComponentCore.createReference(source, (IVirtualComponent) target, Path.ROOT));
            }
        }
        source.addReferences(references.toArray(new IVirtualReference[references.size()]));
        return OK_STATUS;
    }
}
