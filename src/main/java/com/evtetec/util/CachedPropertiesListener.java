package com.evtetec.util;

import java.util.Properties;

/**
 * Told by the AbstractInitializer when a properties file it registered for has been read again.
 */
public interface CachedPropertiesListener {

    /**
     * Called outside the initializer's lock with the newly read Properties; never called on the
     * first read.
     */
    void onPropertiesUpdate(Properties props);
}
