/*
 * Stand-in for Web Tools' module core: a module kept, as Eclipse keeps it, in the project's
 * .settings/org.eclipse.wst.common.component file (wb-module deploy-name, wb-resource deploy-path
 * and source-path, property, dependent-module deploy-path and handle).
 */
package org.eclipse.wst.common.componentcore.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VirtualComponent implements IVirtualComponent
{
    public static final IPath COMPONENT_FILE = new Path(".settings/org.eclipse.wst.common.component");
    private static final String HANDLE_PREFIX = "module:/resource/";

    private final IProject _project;

    private VirtualComponent(IProject project)
    {
        _project = project;
    }

    /**
     * The module of an accessible project; one without a component file is an empty module named
     * after the project.
     */
    public static IVirtualComponent create(IProject project)
    {
        return project != null && project.isAccessible() ? new VirtualComponent(project) : null;
    }

    public IProject getProject()
    {
        return _project;
    }

    public String getName()
    {
        String name = module(read()).getAttribute("deploy-name");
        return name.length() > 0 ? name : _project.getName();
    }

    public IVirtualFolder getRootFolder()
    {
        return new Folder(Path.ROOT);
    }

    public IVirtualReference[] getReferences()
    {
        List<IVirtualReference> references = new ArrayList<IVirtualReference>();
        NodeList dependents = module(read()).getElementsByTagName("dependent-module");
        for (int i = 0; i < dependents.getLength(); i++)
        {
            Element dependent = (Element) dependents.item(i);
            String handle = dependent.getAttribute("handle");
            // Only module:/resource/ handles become references; other handle forms that the
            // library also reads, such as classpath ones, are skipped.
            if (handle.startsWith(HANDLE_PREFIX))
            {
                String projectName = new Path(handle.substring(HANDLE_PREFIX.length())).segment(0);
                IVirtualComponent target = create(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
                if (target != null)
                {
                    references.add(new Reference(target, new Path(dependent.getAttribute("deploy-path"))));
                }
            }
        }
        return references.toArray(new IVirtualReference[references.size()]);
    }

    public IVirtualComponent[] getReferencingComponents()
    {
        List<IVirtualComponent> referencing = new ArrayList<IVirtualComponent>();
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
        {
            IVirtualComponent component = create(project);
            if (component != null)
            {
                for (IVirtualReference reference : component.getReferences())
                {
                    if (equals(reference.getReferencedComponent()))
                    {
                        referencing.add(component);
                        break;
                    }
                }
            }
        }
        return referencing.toArray(new IVirtualComponent[referencing.size()]);
    }

    public void addReferences(IVirtualReference[] references)
    {
        Document document = read();
        Element module = module(document);
        List<IVirtualComponent> present = new ArrayList<IVirtualComponent>();
        for (IVirtualReference existing : getReferences())
        {
            present.add(existing.getReferencedComponent());
        }
        for (IVirtualReference next : references)
        {
            // Only this stub's Reference type is accepted, and any other implementation fails the
            // cast, whereas the library takes any IVirtualReference.
            Reference reference = (Reference) next;
            if (!present.contains(reference._component))
            {
                present.add(reference._component);
                IProject target = reference._component.getProject();
                Element dependent = document.createElement("dependent-module");
                dependent.setAttribute("deploy-path", reference._runtimePath.toString());
                dependent.setAttribute("handle", HANDLE_PREFIX + target.getName() + '/' + reference._component.getName());
                Element type = document.createElement("dependency-type");
                type.setTextContent("uses");
                dependent.appendChild(type);
                module.appendChild(dependent);
            }
        }
        write(document);
    }

    @Override
    public boolean equals(Object object)
    {
        return object instanceof VirtualComponent && ((VirtualComponent) object)._project.equals(_project);
    }

    @Override
    public int hashCode()
    {
        return _project.hashCode();
    }

    private static Element module(Document document)
    {
        return (Element) document.getElementsByTagName("wb-module").item(0);
    }

    private Document read()
    {
        IFile file = _project.getFile(COMPONENT_FILE);
        try (InputStream contents = file.exists() ? file.getContents(true)
                : new ByteArrayInputStream("<project-modules><wb-module/></project-modules>".getBytes()))
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(contents);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot read the component file of " + _project.getName(), e);
        }
    }

    private void write(Document document)
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(document), new StreamResult(bytes));
            IFile file = _project.getFile(COMPONENT_FILE);
            file.setContents(new ByteArrayInputStream(bytes.toByteArray()), true, true, null);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot write the component file of " + _project.getName(), e);
        }
    }

    /**
     * A deployed folder of this module.
     */
    private class Folder implements IVirtualFolder
    {
        private final IPath _runtimePath;

        Folder(IPath runtimePath)
        {
            _runtimePath = runtimePath;
        }

        public IVirtualFolder getFolder(String path)
        {
            return new Folder(_runtimePath.append(path));
        }

        public void createLink(IPath projectRelativePath, int updateFlags, IProgressMonitor monitor)
        {
            Document document = read();
            Element resource = document.createElement("wb-resource");
            resource.setAttribute("deploy-path", _runtimePath.toString());
            resource.setAttribute("source-path", projectRelativePath.makeAbsolute().toString());
            module(document).appendChild(resource);
            write(document);
        }
    }

    /**
     * A dependency on another module, deployed under a runtime path.
     */
    public static class Reference implements IVirtualReference
    {
        private final IVirtualComponent _component;
        private final IPath _runtimePath;

        public Reference(IVirtualComponent component, IPath runtimePath)
        {
            _component = component;
            _runtimePath = runtimePath;
        }

        public IVirtualComponent getReferencedComponent()
        {
            return _component;
        }
    }
}
