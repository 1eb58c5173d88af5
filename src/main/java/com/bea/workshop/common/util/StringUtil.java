/*
 * Holds a null-safe emptiness test on strings.
 */
package com.bea.workshop.common.util;

public final class StringUtil
{
    private StringUtil()
    {
    }

    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(String value)
    {
        return value == null || value.length() == 0;
    }
}
