/*
 * Swing action built from a Resources bundle and key prefix by its superclass. When triggered, it
 * only asks the contact list panel to start an import.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ApplicationAction;

import java.awt.event.ActionEvent;

class ImportContactsAction extends ApplicationAction {

  final ContactListPanel panel;

  ImportContactsAction(ContactListPanel panel, Resources resources, String prefix) {
    super(resources, prefix);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e) {
    panel.requestImport();
  }
}
