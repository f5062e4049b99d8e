package com.elrorio.inet.mft.subsystems;

/**
 * Switches read by the loops and guards of this package; all off unless set.
 */
final class IterationFlags {
    /**
     * Static and unsynchronized; false until some code sets it.
     */
    static boolean stopIterating;

    private IterationFlags() {
    }
}
