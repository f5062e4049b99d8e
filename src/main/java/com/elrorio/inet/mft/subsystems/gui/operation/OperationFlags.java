package com.elrorio.inet.mft.subsystems.gui.operation;

/**
 * Switches read by the loops and guards of this package; all off unless set.
 */
final class OperationFlags {
    /**
     * mode has no setter here; code in the package assigns it directly.
     */
    static int mode;

    private OperationFlags() {
    }
}
