/*
 * Checks that adding modules to an EAR through the Web Tools reference-creating operation also
 * makes each web module in that EAR reference the EAR's utility and EJB modules. This holds
 * whichever side is added last. Each test creates its own projects with module(), adds them with
 * addToEar(), and compares the names of referenced projects that references() collects. A web
 * module in two EARs, a preference switched off, and non-web or null targets must leave the web
 * module's references unchanged. start() opens the shared test workspace once, and each test ends
 * by waiting for background jobs.
 */
package com.bea.workshop.web.project.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.web.project.core.AutoDependenciesPreference;
import com.bea.workshop.web.project.core.TestWorkspace;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.datamodel.properties.ICreateReferenceComponentsDataModelProperties;
import org.eclipse.wst.common.componentcore.internal.operation.CreateReferenceComponentsDataModelProvider;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Modules are added to an EAR by the reference-creating operation, as Web Tools does; the
 * plug-in's post-operation runs after it.
 */
public class AutoDependenciesTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        TestWorkspace.start();
    }

    @After
    public void waitForTheLastJobs() throws Exception
    {
        TestWorkspace.waitForJobs();
    }

    @Test
    public void aWebModuleAddedToAnEarGetsItsUtilityAndEjbModules() throws Exception
    {
        IProject ear = module("ear1", "jst.ear");
        IProject utility = module("util1", "jst.utility");
        IProject ejb = module("ejb1", "jst.ejb");
        IProject web = module("web1", "jst.web");
        // The utility and EJB modules join the EAR while the web module is still outside it, so
        // the web module starts with no references.
        addToEar(ear, utility, ejb);
        assertEquals(set(), references(web));

        // Adding the web module last makes the post-operation give it the EAR's existing utility
        // and EJB modules, while the EAR itself references all three.
        addToEar(ear, web);
        assertEquals(set("util1", "ejb1"), references(web));
        assertEquals(set("util1", "ejb1", "web1"), references(ear));
        // The component file on disk must hold each added reference with the /WEB-INF/lib deploy
        // path and a module:/resource/<project>/<component> handle.
        String component = new String(Files.readAllBytes(web.getFile(".settings/org.eclipse.wst.common.component").getLocation().toFile().toPath()));
        assertTrue(component, component.contains("deploy-path=\"/WEB-INF/lib\" handle=\"module:/resource/util1/util1\""));
        assertTrue(component, component.contains("deploy-path=\"/WEB-INF/lib\" handle=\"module:/resource/ejb1/ejb1\""));
    }

    @Test
    public void aUtilityModuleAddedToAnEarBecomesADependencyOfEachWebModule() throws Exception
    {
        IProject ear = module("ear2", "jst.ear");
        IProject firstWeb = module("web2a", "jst.web");
        IProject secondWeb = module("web2b", "jst.web");
        addToEar(ear, firstWeb, secondWeb);

        // This is the reverse direction: the utility arrives after both web modules, and each of
        // them gets it.
        addToEar(ear, module("util2", "jst.utility"));
        assertEquals(set("util2"), references(firstWeb));
        assertEquals(set("util2"), references(secondWeb));
    }

    @Test
    public void aWebModuleInTwoEarsGetsNothing() throws Exception
    {
        IProject ear = module("ear3", "jst.ear");
        IProject web = module("web3", "jst.web");
        addToEar(ear, module("util3", "jst.utility"));
        // web3 first joins ear3b, so it is in two EARs when it joins ear3, and util3 is not added
        // to it.
        addToEar(module("ear3b", "jst.ear"), web);

        addToEar(ear, web);
        assertEquals(set(), references(web));
    }

    @Test
    public void nothingIsAddedWhenThePreferenceIsOff() throws Exception
    {
        // The preference must start on, and the finally block turns it back on even if addToEar
        // fails, so later tests run with it on.
        assertTrue(AutoDependenciesPreference.getValue());
        IProject ear = module("ear4", "jst.ear");
        IProject web = module("web4", "jst.web");
        addToEar(ear, module("util4", "jst.utility"));
        AutoDependenciesPreference.setValue(false);
        try
        {
            addToEar(ear, web);
        }
        finally
        {
            AutoDependenciesPreference.setValue(true);
        }
        assertEquals(set(), references(web));
    }

    @Test
    public void otherModuleTypesAndNullTargetsChangeNothing() throws Exception
    {
        IProject ear = module("ear5", "jst.ear");
        IProject web = module("web5", "jst.web");
        addToEar(ear, web);

        // An EAR target and a null target pass through the operation with an OK status. The EAR
        // records ear5b but not the null entry, and the web module gets nothing.
        addToEar(ear, module("ear5b", "jst.ear"), null);
        assertEquals(set(), references(web));
        assertEquals(set("web5", "ear5b"), references(ear));
    }

    private static IProject module(String name, String facet) throws Exception
    {
        // Web modules map their root to /WebContent, and other module types map it to the project
        // root.
        String root = facet.equals("jst.web") ? "/WebContent" : "/";
        return TestWorkspace.open(TestWorkspace.writeProject(name, facet, TestWorkspace.component(name, root, null), false));
    }

    private static void addToEar(IProject ear, IProject... modules) throws Exception
    {
        List<IVirtualComponent> targets = new ArrayList<IVirtualComponent>();
        for (IProject module : modules)
        {
            // A null project stays a null entry in the target list, so tests can hand the
            // operation a null target.
            targets.add(module == null ? null : ComponentCore.createComponent(module));
        }
        IDataModel model = DataModelFactory.createDataModel(new CreateReferenceComponentsDataModelProvider());
        model.setProperty(ICreateReferenceComponentsDataModelProperties.SOURCE_COMPONENT, ComponentCore.createComponent(ear));
        model.setProperty(ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT_LIST, targets);
        // The operation runs through the model's default operation, and the test fails unless the
        // returned status is OK.
        assertTrue(model.getDefaultOperation().execute(new NullProgressMonitor(), null).isOK());
    }

    private static Set<String> references(IProject project)
    {
        Set<String> names = new HashSet<String>();
        for (IVirtualReference reference : ComponentCore.createComponent(project).getReferences())
        {
            // References are reduced to project names, so sets compare by name and a duplicate
            // reference counts once.
            names.add(reference.getReferencedComponent().getProject().getName());
        }
        return names;
    }

    private static Set<String> set(String... names)
    {
        return new HashSet<String>(Arrays.asList(names));
    }
}
