/*
 * Swing action built by ApplicationAction from the given Resources and key. When triggered, it
 * asks the owning ContactListPanel to begin an edit through requestEdit.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ApplicationAction;

import java.awt.event.ActionEvent;

class OwnerApplicationAction extends ApplicationAction {
    final ContactListPanel panel;

    OwnerApplicationAction(ContactListPanel contactlistpanel, Resources resources, String s) {
        super(resources, s);
        panel = contactlistpanel;
    }

    public void actionPerformed(ActionEvent actionevent) {
        panel.requestEdit();
    }
}
