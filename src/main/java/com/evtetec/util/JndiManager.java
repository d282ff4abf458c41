package com.evtetec.util;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Looks names up in an InitialContext whose environment is a properties file.
 */
public class JndiManager {

    private Context context;

    /**
     * The file's INITIAL_CONTEXT_FACTORY and PROVIDER_URL go under the standard JNDI keys, beside
     * every entry of the file.
     */
    JndiManager(Properties props) throws NamingException {
        // Every entry of the file goes into the environment as it is; the two values below are
        // added under the JNDI keys.
        Hashtable env = new Hashtable(props);
        String factory = props.getProperty("INITIAL_CONTEXT_FACTORY");
        if (factory != null) {
            // Trimmed because Properties.load keeps trailing spaces in a value.
            env.put(Context.INITIAL_CONTEXT_FACTORY, factory.trim());
        }
        String url = props.getProperty("PROVIDER_URL");
        if (url != null) {
            env.put(Context.PROVIDER_URL, url.trim());
        }
        context = new InitialContext(env);
    }

    public Object lookup(String name) throws NamingException {
        return context.lookup(name);
    }
}
