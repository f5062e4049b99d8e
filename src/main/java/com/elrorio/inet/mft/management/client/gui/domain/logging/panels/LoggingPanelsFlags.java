package com.elrorio.inet.mft.management.client.gui.domain.logging.panels;

/** A counter that the log service panels read and restore; zero unless set. */
final class LoggingPanelsFlags {

    /**
     * Static, so all log service panels share one value.
     */
    static int flowState;

    private LoggingPanelsFlags() {
    }
}
