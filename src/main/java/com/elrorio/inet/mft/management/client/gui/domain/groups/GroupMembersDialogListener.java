package com.elrorio.inet.mft.management.client.gui.domain.groups;

/** Hears whether the group members dialog was accepted (onOpen) or cancelled (onClose). */
public interface GroupMembersDialogListener {

    void onOpen(GroupMembersDialog dialog);

    void onClose(GroupMembersDialog dialog);
}
