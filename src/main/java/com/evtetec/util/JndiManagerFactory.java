package com.evtetec.util;

import javax.naming.NamingException;

/**
 * Creates JndiManagers from the properties files of the AbstractInitializer.
 */
public class JndiManagerFactory {

    private JndiManagerFactory() {
    }

    public static JndiManager createJndiManager(String propsFileName) throws NamingException {
        // A missing file gives empty Properties, so the context falls back to system-wide JNDI
        // settings.
        return new JndiManager(AbstractInitializer.getInitializer().getProps(propsFileName));
    }
}
