package com.elrorio.inet.mft.subsystems.dropzone;

/**
 * Switches read by the loops and guards of this package; all off unless set.
 */
final class DropZoneFlags {
    /**
     * Zero unless assigned; shared by all code of the package.
     */
    static int state;

    private DropZoneFlags() {
    }
}
