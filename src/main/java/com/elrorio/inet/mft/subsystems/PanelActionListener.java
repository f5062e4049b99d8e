/*
 * Forwards any action event it receives to the partner editor dialog's onReject, whatever the
 * event's source or command.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener implements ActionListener {
    
    final PartnerEditorDialog editor;

    PanelActionListener(PartnerEditorDialog editor) {
        this.editor = editor;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
        editor.onReject();
    }
}
