package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;

/**
 * The dialog that asks for a group's name among the domain's groups.
 */
public interface GroupDialogView {

    void open(GroupDialogListener listener);

    void close();

    String getInput();

    void setInput(String input);

    /**
     * The listener sets this before close(), and the editor reads it once open() has returned.
     */
    boolean isConfirmed();

    void setConfirmed(boolean confirmed);

    Group[] getGroups();

    void setGroups(Group[] groups);

    void showEmptyError();

    void showNotFoundError(String account);
}
