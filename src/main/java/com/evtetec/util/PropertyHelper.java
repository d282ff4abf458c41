package com.evtetec.util;

import java.util.Properties;

/**
 * Reads single values from Properties.
 */
public class PropertyHelper {

    private PropertyHelper() {
    }

    public static String readPropsValue(String key, Properties props, boolean trim) {
        // An absent key gives null.
        return readPropsValue(key, props, trim, null);
    }

    /**
     * Returns defaultVal when the key is absent; otherwise the value, trimmed if asked.
     */
    public static String readPropsValue(String key, Properties props, boolean trim, String defaultVal) {
        String value = props.getProperty(key);
        if (value == null) {
            return defaultVal;
        }
        // A present but blank value is returned as it is, not replaced by defaultVal.
        return trim ? value.trim() : value;
    }
}
