/*
 * Routes every message through one private log method, which drops it for a null plug-in and
 * otherwise tags a Status with the plug-in bundle's symbolic name.
 */
package com.bea.workshop.common.util.logging;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Writes messages and exceptions into a plug-in's log. A null plug-in (one that is not started)
 * has no log, and its messages are dropped.
 */
public final class LoggingService
{
    private LoggingService()
    {
    }

    /**
     * Logged only while the plug-in is debugging.
     */
    public static void logDebug(Plugin plugin, String message)
    {
        if (plugin != null && plugin.isDebugging())
        {
            log(plugin, IStatus.INFO, message, null);
        }
    }

    public static void logWarning(Plugin plugin, String message)
    {
        log(plugin, IStatus.WARNING, message, null);
    }

    public static void logException(Plugin plugin, Throwable exception)
    {
        // The exception must not be null, since its toString becomes the message.
        log(plugin, IStatus.ERROR, exception.toString(), exception);
    }

    /**
     * For failures that should never happen, such as a missing constructor.
     */
    public static void logFatal(Plugin plugin, Throwable exception)
    {
        // String concatenation renders a null exception as FATAL: null instead of failing.
        log(plugin, IStatus.ERROR, "FATAL: " + exception, exception);
    }

    private static void log(Plugin plugin, int severity, String message, Throwable exception)
    {
        if (plugin != null)
        {
            String pluginId = plugin.getBundle().getSymbolicName();
            // String.valueOf writes a null message as the text null.
            plugin.getLog().log(new Status(severity, pluginId, String.valueOf(message), exception));
        }
    }
}
