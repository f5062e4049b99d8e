package com.elrorio.inet.mft.subsystems.audit;

/**
 * Switches read by the loops and guards of this package; all off unless set.
 */
final class LocalFlagHolder {
    /**
     * Static, so this one value is shared by every class in the package.
     */
    static int flag;

    private LocalFlagHolder() {
    }
}
