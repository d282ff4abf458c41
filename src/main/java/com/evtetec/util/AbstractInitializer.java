/*
 * Answers the process's settings: directories and names from system properties, and named
 * properties files under BASE_DIR, each cached along with the file's modification time. getProps
 * compares that time on every call, reloads the file when it differs, and then calls the listeners
 * registered through addPropertiesListener with the new Properties; listeners are not called on a
 * file's first load. One shared instance comes from getInitializer, and its three maps are guarded
 * by that instance's lock.
 */
package com.evtetec.util;

import com.evtetec.logging.SystemLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The process's settings: system properties, and the properties files in BASE_DIR, cached and
 * read again when they change on disk.
 */
public abstract class AbstractInitializer {

    private static AbstractInitializer initializer = null;

    private Map props = new HashMap();
    private Map lastModified = new HashMap();
    private Map listeners = new HashMap();

    /**
     * An anonymous subclass is made because the class is abstract yet declares no abstract
     * methods; synchronized so concurrent first calls share one instance.
     */
    public static synchronized AbstractInitializer getInitializer() {
        if (initializer == null) {
            initializer = new AbstractInitializer() {};
        }
        return initializer;
    }

    public String getBASE_DIR() {
        // BASE_DIR falls back to the working directory, and TEST_MSG_DIR in turn falls back to
        // BASE_DIR.
        return System.getProperty("BASE_DIR", System.getProperty("user.dir"));
    }

    public String getTEST_MSG_DIR() {
        return System.getProperty("TEST_MSG_DIR", getBASE_DIR());
    }

    public String getAppName() {
        return System.getProperty("APP_NAME");
    }

    public static String getNodeName() {
        return System.getProperty("NODE_NAME");
    }

    /**
     * Returns the named properties file of BASE_DIR, empty when there is none. When the file has
     * changed since it was read, it is read again and its listeners are told, outside the lock.
     */
    public Properties getProps(String name) {
        File file = new File(getBASE_DIR(), name);
        Properties current;
        List toNotify = null;
        synchronized (this) {
            current = (Properties) props.get(name);
            Long modified = Long.valueOf(file.lastModified());
            // A missing file has lastModified 0, so it is cached as empty Properties and reloaded
            // once it appears with a new time. Example: cached at 1000 and still stamped 1000, the
            // cache is served; after an edit stamps it 2000, the next call reloads it.
            if (current == null || !modified.equals(lastModified.get(name))) {
                if (current != null && listeners.containsKey(name)) {
                    // The list is copied under the lock so the loop below can run after the lock
                    // is released, letting slow listeners run without holding up other callers.
                    toNotify = new ArrayList((List) listeners.get(name));
                }
                current = load(file);
                props.put(name, current);
                lastModified.put(name, modified);
            }
        }
        if (toNotify != null) {
            for (Iterator it = toNotify.iterator(); it.hasNext();) {
                ((CachedPropertiesListener) it.next()).onPropertiesUpdate(current);
            }
        }
        return current;
    }

    public synchronized void addPropertiesListener(String name, CachedPropertiesListener listener) {
        List list = (List) listeners.get(name);
        if (list == null) {
            list = new ArrayList();
            listeners.put(name, list);
        }
        list.add(listener);
    }

    private Properties load(File file) {
        Properties loaded = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                loaded.load(in);
            } catch (IOException e) {
                // An unreadable file is logged and yields whatever entries were read before the
                // failure; its time is still recorded, so it is not read again until it changes.
                SystemLogger.error("Error reading properties file: " + file, e);
            }
        }
        return loaded;
    }
}
