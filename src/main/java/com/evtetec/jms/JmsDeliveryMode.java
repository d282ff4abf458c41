package com.evtetec.jms;

/**
 * <b>JmsDeliveryMode</b><br>
 *
 * Type-safe JMS delivery modes.
 *
 */
public class JmsDeliveryMode {
    /**
     * 2 and 1 are the javax.jms DeliveryMode values for PERSISTENT and NON_PERSISTENT.
     */
    public static final JmsDeliveryMode PERSISTANT = new JmsDeliveryMode(2);
    public static final JmsDeliveryMode NON_PERSISTANT = new JmsDeliveryMode(1);

    private final int value;

    private JmsDeliveryMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
