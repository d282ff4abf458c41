/*
 * Fixed pair of delivery-mode constants wrapping the JMS DeliveryMode integers; the private
 * constructor means getValue only ever yields PERSISTENT or NON_PERSISTENT.
 */
package com.evtetec.jms;

import javax.jms.DeliveryMode;

/**
 * <b>JmsDeliveryMode</b><br>
 *
 * Type-safe JMS delivery modes.
 *
 */
public class JmsDeliveryMode {
    public static final JmsDeliveryMode PERSISTANT = new JmsDeliveryMode(DeliveryMode.PERSISTENT);
    public static final JmsDeliveryMode NON_PERSISTANT = new JmsDeliveryMode(DeliveryMode.NON_PERSISTENT);

    private final int value;

    private JmsDeliveryMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
