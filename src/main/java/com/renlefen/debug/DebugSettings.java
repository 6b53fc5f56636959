/*
 * Global debug flag behind static accessors.
 */
package com.renlefen.debug;

/**
 * Process-wide debug switch, off until setEnabled(true) is called.
 */
public class DebugSettings {

    /**
     * volatile so that a value set on one thread is seen by reads on any other thread without
     * locking.
     */
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
