package com.elrorio.inet.mft.management.client.gui.domain.accounts;

/** A switch that the account panels read while they fill templates and accounts; off unless set. */
final class ControlFlags {

    /**
     * Static and mutable: one setting for every panel in the JVM.
     */
    static boolean stopAfterFirst;

    private ControlFlags() {
    }
}
