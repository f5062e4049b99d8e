/*
 * Action listener that forwards every action event to the onExport method of the KeyManagerPanel
 * it was built with.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteActionListener2 implements ActionListener {
  final KeyManagerPanel panel;

  DeleteActionListener2(final KeyManagerPanel panel) {
    super();
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent event) {
    panel.onExport();
  }
}
