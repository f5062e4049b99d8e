package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.subsystems.triggers.gui.items.HelpDialog;

/** Hears that the event help dialog of an EventHelpProvider closed. */
final class HelpRequestCallback implements HelpDialog.Listener {

    private final EventHelpProvider owner;

    HelpRequestCallback(EventHelpProvider owner) {
        this.owner = owner;
    }

    /**
     * The dialog is hidden, not disposed, and the owner is not told.
     */
    public void onClose(HelpDialog dialog) {
        dialog.hide();
    }
}
