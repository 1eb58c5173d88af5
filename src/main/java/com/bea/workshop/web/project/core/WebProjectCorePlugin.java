/*
 * Eclipse plugin class that keeps one static shared instance and starts the web project manager
 * when the workbench runs its early startup. It also formats localized messages from the bundle's
 * resource bundle, which it loads on first use. The constructor publishes the instance and stop
 * clears it.
 */
package com.bea.workshop.web.project.core;

import com.bea.workshop.web.project.core.util.WebProjectManager;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.ui.IStartup;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class WebProjectCorePlugin extends Plugin implements IStartup
{
    public static final String PLUGIN_ID = "com.bea.workshop.web.project.core";
    private static WebProjectCorePlugin _plugin;
    private ResourceBundle _resourceBundle;

    /**
     * The constructor.
     */
    public WebProjectCorePlugin()
    {
        // getDefault returns null until the platform constructs this plugin, and again after stop.
        _plugin = this;
    }

    public void stop(BundleContext context) throws Exception
    {
        super.stop(context);
        _plugin = null;
        _resourceBundle = null;
    }

    /**
     * Returns the shared instance.
     * 
     * @return WPCPlugin.
     */
    public static WebProjectCorePlugin getDefault()
    {
        return _plugin;
    }

    /**
     * Simulate an early startup for this plugin. This starts the web project manager
     */
    public void earlyStartup()
    {
        WebProjectManager.start();
    }

    public String getResourceString(String key, Object... args)
    {
        //init resource bundle
        if (_resourceBundle == null)
        {
            // The resource bundle is loaded only on the first call and reused after that.
            Bundle bundle = WebProjectCorePlugin.getDefault().getBundle();
            _resourceBundle = Platform.getResourceBundle(bundle);
        }

        try
        {
            // With no resource bundle, the key itself becomes the pattern, so a key "Found {0}"
            // with the argument 3 yields "Found 3".
            String message = key;
            if (_resourceBundle != null)
            {
                message = _resourceBundle.getString(key);
            }
            return MessageFormat.format(message, args);
        }
        catch (MissingResourceException e)
        {
            // A key missing from the bundle comes back unformatted, so any arguments are dropped.
            return key;
        }
    }

}
