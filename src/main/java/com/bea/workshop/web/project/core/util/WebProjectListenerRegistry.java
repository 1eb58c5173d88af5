/*
 * Builds a list of change listeners from the contributor elements of one extension point. Each
 * element's class is loaded from the plugin that declared it and constructed by reflection with
 * its name, id, priority and the manager. The list is built once, lazily, on the first
 * getListeners call, and later calls share it.
 */
package com.bea.workshop.web.project.core.util;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;
import com.bea.workshop.web.project.core.util.contrib.AbstractWebProjectChangeListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

class WebProjectListenerRegistry {

  private static ResourceLoader _resourceLoader = new ResourceLoader(WebProjectListenerRegistry.class);
  public static final String TAGLIB_CONTRIBUTORS_EXTENSION_POINT_ID =
      "com.bea.workshop.web.project.core.TLDContributors";
  public static final String     ELEMENT_CONTRIBUTOR  = "contributor";
  public static final String ELEMENTATTR_CONTRIBUTOR_ID              = "id";
  public static final String ELEMENTATTR_CONTRIBUTOR_CLASS           = "class";
  public static final String ELEMENTATTR_CONTRIBUTOR_NAME            = "name";
  public static final String ELEMENTATTR_CONTRIBUTOR_PRIORITY        = "priority";
  public static final String ELEMENTATTR_CONTRIBUTOR_TYPE            = "type";
  /**
   * Created on first use; assigned only inside the synchronized get, so two racing first calls
   * still build one registry.
   */
  private static WebProjectListenerRegistry _instance;

  /**
   * Kept in extension registry order; contributions that fail to load or construct are left out,
   * so this can be shorter than the element count.
   */
  private final Collection<AbstractWebProjectChangeListener> _allListeners;

  private WebProjectListenerRegistry(WebProjectManager manager) {
    IExtensionRegistry extensionReg = Platform.getExtensionRegistry();
    IConfigurationElement contributorElems[] = extensionReg.getConfigurationElementsFor(TAGLIB_CONTRIBUTORS_EXTENSION_POINT_ID);
    _allListeners = new ArrayList<AbstractWebProjectChangeListener>(contributorElems.length);
    for (IConfigurationElement nextContribElem : contributorElems) {
        // Elements with any other name are skipped without a log entry.
        if (nextContribElem.getName().equals(ELEMENT_CONTRIBUTOR)) {
            AbstractWebProjectChangeListener nextListener = parseContrib(nextContribElem, manager);
            // Null means the class could not be loaded or constructed; parseContrib has already
            // logged why.
            if (nextListener != null) {
                _allListeners.add(nextListener);
            }
        }
    }
  }

  /**
   * Only the manager from the first call reaches the listeners; managers passed on later calls are
   * ignored.
   */
  private static synchronized WebProjectListenerRegistry get(WebProjectManager manager) {
    if (_instance == null) {
      _instance = new WebProjectListenerRegistry(manager);
    }
    return _instance;
  }

  /**
   * Returns the registry's own collection, not a copy, so a change made through it is seen by
   * every caller.
   */
  public static Collection<AbstractWebProjectChangeListener> getListeners(WebProjectManager manager) {
    return WebProjectListenerRegistry.get(manager)._allListeners;
  }

  private Class loadDeclaredClass(String name, IConfigurationElement elem) throws ClassNotFoundException {
    StringBuilder buffer = new StringBuilder();
    buffer.append("LOADING DECLARED CLASS (").append(name).append(") FROM BUNDLE: ")
                     .append(elem.getDeclaringExtension().getNamespaceIdentifier());
    LoggingService.logDebug(WebProjectCorePlugin.getDefault(), buffer.toString());
    // The bundle is found by the declaring extension's namespace id, so the class resolves through
    // the contributing plugin's class loader.
    Bundle elementBundle = Platform.getBundle(elem.getDeclaringExtension().getNamespaceIdentifier());
    return elementBundle.loadClass(name);
  }

  private AbstractWebProjectChangeListener parseContrib(IConfigurationElement contribElem,
      WebProjectManager manager) {
    assert contribElem != null;
    assert ELEMENT_CONTRIBUTOR.equals(contribElem.getName());
    String id = contribElem.getAttribute(ELEMENTATTR_CONTRIBUTOR_ID);
    String className = contribElem.getAttribute(ELEMENTATTR_CONTRIBUTOR_CLASS);
    String name = contribElem.getAttribute(ELEMENTATTR_CONTRIBUTOR_NAME);
    String priorityAsString = contribElem.getAttribute(ELEMENTATTR_CONTRIBUTOR_PRIORITY);
    // Used when the priority attribute is absent or not a number; Integer.decode also accepts hex
    // and octal, e.g. "0x10" gives 16.
    int priority = 999999;
    // A malformed value logs a warning naming the id and the raw string, and the default priority
    // stays.
    try {
      if (priorityAsString != null) {
        priority = Integer.decode(priorityAsString);
      }
    }
    catch (NumberFormatException nfe) {
      LoggingService.logWarning(WebProjectCorePlugin.getDefault(), _resourceLoader
              .resource("error-msg", new Object[] { id, priorityAsString }));
    }
    AbstractWebProjectChangeListener contributor = null;
    try {
      Class loadedClass = loadDeclaredClass(className, contribElem);
      // With assertions disabled, a class that does not extend the base type instead fails at the
      // cast below, which the catch logs, leaving contributor null.
      assert AbstractWebProjectChangeListener.class.isAssignableFrom(loadedClass) : loadedClass.getName()
              + " does not extend " + AbstractWebProjectChangeListener.class.getName();
      // create instance
      try {
        // Contributors must declare a public (String, String, int, WebProjectManager) constructor;
        // name goes first and id second, and priority is boxed for newInstance and unboxed to the
        // int parameter.
        Constructor ctor = loadedClass.getConstructor(String.class, String.class, Integer.TYPE,
                WebProjectManager.class);
        contributor = (AbstractWebProjectChangeListener) ctor.newInstance(name, id, priority, manager);
      }
      catch (Exception e) {
        // Any failure is logged rather than thrown, so one bad contribution does not stop the
        // others from loading.
        LoggingService.logException(WebProjectCorePlugin.getDefault(), e);
        assert (e instanceof NoSuchMethodException || e instanceof InstantiationException
                || e instanceof IllegalAccessException || e instanceof InvocationTargetException);
      }
    }
    catch (ClassNotFoundException cnfe) {
      // A missing class is logged and yields null, as a construction failure does.
      LoggingService.logException(WebProjectCorePlugin.getDefault(), cnfe);
    }
    // Null whenever loading or construction failed; the constructor drops nulls.
    return contributor;
  }

}
