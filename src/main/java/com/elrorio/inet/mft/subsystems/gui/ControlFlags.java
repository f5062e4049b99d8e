package com.elrorio.inet.mft.subsystems.gui;

/**
 * Switches read by the loops and guards of this package; all off unless set.
 */
final class ControlFlags {
    /**
     * False unless set; shared by all code of the package.
     */
    static boolean skipLoops;

    private ControlFlags() {
    }
}
