/*
 * Action listener that forwards every action event to the onEdit method of the KeyManagerPanel2 it
 * was built with.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RenameActionListener implements ActionListener {
  final KeyManagerPanel2 panel;

  RenameActionListener(final KeyManagerPanel2 panel) {
    super();
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent event) {
    panel.onEdit();
  }
}
