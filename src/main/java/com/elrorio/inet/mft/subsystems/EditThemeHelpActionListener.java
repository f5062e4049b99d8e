/*
 * Forwards any action event to the theme dialog's onHelp method; the event object itself is
 * ignored, so every source wired to this listener triggers the same help action.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditThemeHelpActionListener implements ActionListener {
    final EditThemeDialog dialog;

    EditThemeHelpActionListener(EditThemeDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onHelp();
    }
}
