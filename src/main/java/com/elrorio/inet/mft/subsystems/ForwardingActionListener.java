/*
 * Action listener that forwards every action event to onAccept on the PartnerEditorDialog it was
 * built with.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingActionListener implements ActionListener {
    final PartnerEditorDialog owner;

    ForwardingActionListener(PartnerEditorDialog partnereditordialog) {
        owner = partnereditordialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        // The event itself is ignored. Only the fact that an action happened is passed on.
        owner.onAccept();
    }
}
