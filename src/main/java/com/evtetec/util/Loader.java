/*
 * Resolves and initializes a class by name through Class.forName, with the class loader that
 * loaded Loader.
 */
package com.evtetec.util;

/**
 * Loads classes by name.
 */
public class Loader {

    private Loader() {
    }

    public static Class loadClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }
}
