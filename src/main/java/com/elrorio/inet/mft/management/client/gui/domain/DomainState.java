package com.elrorio.inet.mft.management.client.gui.domain;

/** Run state of a domain as the domain panel shows it. */
public enum DomainState {
    /**
     * Declaration order is ordinal order; reordering changes ordinal() and compareTo.
     */
    RUNNING, PAUSED, STOPPED
}
