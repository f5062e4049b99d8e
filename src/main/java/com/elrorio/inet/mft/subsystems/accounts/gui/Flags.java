/*
 * Fills the view with the groups and the starting name, then opens it with itself as listener.
 * onConfirm accepts only a name that matches a group, and records that group and the confirmation
 * before closing. edit then returns that group, or throws CancellationException when nothing was
 * confirmed.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;

/**
 * Asks for the group's name in a modal {@link GroupDialogView}, starting from the given group,
 * and answers the group of that name.
 */
public class Flags implements GroupEditor, GroupDialogListener {

    private final GroupDialogView view;
    private Group result;

    public Flags(GroupDialogView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public Group edit(Group group, Group[] groups) throws CancellationException {
        // Cleared on every call, so a group from an earlier call is never returned again.
        result = null;
        view.setGroups(groups);
        view.setInput(group != null ? group.getName() : "");
        view.setConfirmed(false);
        view.open(this);
        // Only onConfirm, on a match, sets confirmed, so any other way of closing the dialog ends
        // in CancellationException.
        if (!view.isConfirmed()) {
            throw new CancellationException();
        }
        return result;
    }

    public void onConfirm(GroupDialogView view) {
        // Trimmed first. An empty result shows the empty error and keeps the dialog open.
        String name = view.getInput().trim();
        if (name.length() == 0) {
            view.showEmptyError();
            return;
        }
        // Exact, case-sensitive match on the group name. The first equal name wins; with no match
        // the not-found error is shown.
        for (Group group : view.getGroups()) {
            if (name.equals(group.getName())) {
                result = group;
                view.setConfirmed(true);
                view.close();
                return;
            }
        }
        view.showNotFoundError(name);
    }

    public void onCancel(GroupDialogView view) {
        view.close();
    }
}
