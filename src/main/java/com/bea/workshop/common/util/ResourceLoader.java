/*
 * Loads a class's message bundle once, through that class's loader and the default locale, then
 * formats its entries by key with MessageFormat.
 */
package com.bea.workshop.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Messages of one class, read from the properties file beside it that bears its name (for example
 * WebProjectListenerRegistry.properties).
 */
public class ResourceLoader
{
    private final ResourceBundle _bundle;

    public ResourceLoader(Class<?> owner)
    {
        _bundle = ResourceBundle.getBundle(owner.getName(), Locale.getDefault(), owner.getClassLoader());
    }

    /**
     * The message stored under key, formatted with args.
     */
    public String resource(String key, Object... args)
    {
        // A missing key throws MissingResourceException.
        return MessageFormat.format(_bundle.getString(key), args);
    }
}
