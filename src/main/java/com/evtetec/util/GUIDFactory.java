package com.evtetec.util;

import java.util.UUID;

/**
 * Creates globally unique ids.
 */
public class GUIDFactory {

    private GUIDFactory() {
    }

    /**
     * A new id on every call, whatever the requester.
     */
    public static String createGUID(Object requester) {
        // The text form of a random UUID: 36 characters including hyphens.
        return UUID.randomUUID().toString();
    }
}
