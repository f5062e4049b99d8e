/*
 * Drives the group editor Flags with a scripted dialog that plays back typed names. Checks the
 * group returned, the errors shown and what cancelling does. The editor receives each confirm or
 * cancel as the dialog's listener. The scripted loop stops only when close is called or a callback
 * throws.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.CancellationException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Flags is the groups tab's group editor (GroupEditor over a GroupDialog). */
class FlagsTest {

    /** A modal dialog whose user types the queued names, then presses OK (or Cancel when none is left). */
    static class ScriptedDialog implements GroupDialogView {
        /**
         * Names are typed in order, one per confirm; once the queue is empty, each round cancels.
         */
        final LinkedList<String> typed = new LinkedList<String>();
        /**
         * The errors shown, in order, as short strings the tests compare.
         */
        final List<String> log = new ArrayList<String>();
        String input;
        boolean confirmed;
        boolean open;
        Group[] groups;

        public void open(GroupDialogListener listener) {
            open = true;
            // The loop runs until the listener calls close or a callback throws, so one open can
            // cover several rejected inputs.
            while (open) {
                if (typed.isEmpty()) {
                    listener.onCancel(this);
                } else {
                    input = typed.removeFirst();
                    listener.onConfirm(this);
                }
            }
        }
        public void close() { open = false; }
        public String getInput() { return input; }
        public void setInput(String input) { this.input = input; }
        public boolean isConfirmed() { return confirmed; }
        public void setConfirmed(boolean confirmed) { this.confirmed = confirmed; }
        public Group[] getGroups() { return groups; }
        public void setGroups(Group[] groups) { this.groups = groups; }
        public void showEmptyError() { log.add("empty"); }
        public void showNotFoundError(String group) { log.add("not found " + group); }
    }

    @Test
    void answersTheGroupTheUserNamesAfterRejectingEmptyAndUnknownNames() throws Exception {
        Group staff = new Group("staff", null);
        Group guests = new Group("guests", null);
        ScriptedDialog dialog = new ScriptedDialog();
        // A blank entry gives the empty error, so the input is trimmed before checking. "admins"
        // names no group, and "guests" matches.
        dialog.typed.add("  ");
        dialog.typed.add("admins");
        dialog.typed.add("guests");

        Group result = new Flags(dialog).edit(staff, new Group[] {staff, guests});

        // The very instance from the list is returned, not a new group.
        assertSame(guests, result);
        assertEquals(List.of("empty", "not found admins"), dialog.log);
    }

    @Test
    void cancellingThrowsAndTheDialogStartsFromTheGivenGroup() {
        Group staff = new Group("staff", null);
        ScriptedDialog dialog = new ScriptedDialog();

        assertThrows(CancellationException.class, () -> new Flags(dialog).edit(staff, new Group[] {staff}));
        // With nothing typed, the input still holds the current group's name, so the editor set it
        // before opening the dialog.
        assertEquals("staff", dialog.input);
    }
}
