/*
 * Application action built from the given resources and property key which, when performed, asks
 * its contact list panel to delete through requestDelete.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ApplicationAction;

import java.awt.event.ActionEvent;

class DeleteContactAction extends ApplicationAction {
final ContactListPanel panel;
DeleteContactAction(ContactListPanel panel, Resources resources, String actionPropertyKey) {
super(resources, actionPropertyKey);
this.panel = panel;
}
public void actionPerformed(ActionEvent e) {
panel.requestDelete();
}
}
