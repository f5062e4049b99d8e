/*
 * Action listener that treats any action event as confirmation of the EditThemeDialog and calls
 * onOk, whatever the event's source.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener2 implements ActionListener {
    final EditThemeDialog dialog;

    RefreshActionListener2(EditThemeDialog editthemedialog) {
        dialog = editthemedialog;
    }

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onOk();
    }
}
