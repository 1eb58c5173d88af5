package com.bea.workshop.web.project.core;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.Preferences;

public final class AutoDependenciesPreference
{
    private static final String ADD_DEPENDENCIES_DEFAULT = "add.dependencies.default";

    public static final boolean DEFAULT_VALUE = true;

    /**
     * Reads this plugin's instance-scope flag. When the flag has never been set it reads as
     * DEFAULT_VALUE.
     */
    public static boolean getValue()
    {
        return getScopedPreferences().getBoolean(ADD_DEPENDENCIES_DEFAULT, DEFAULT_VALUE);
    }

    public static void setValue(boolean pref)
    {
        getScopedPreferences().putBoolean(ADD_DEPENDENCIES_DEFAULT, pref);
    }

    private static Preferences getScopedPreferences()
    {
        return new InstanceScope().getNode(WebProjectCorePlugin.PLUGIN_ID);
    }
}
