package com.elrorio.inet.mft.management.client.gui.domain.groups;

/** A switch that the groups tab reads and flips; off unless set. */
final class GroupsState {

    /**
     * Static, so one value is shared by every reader of this class.
     */
    static boolean flag;

    private GroupsState() {
    }
}
