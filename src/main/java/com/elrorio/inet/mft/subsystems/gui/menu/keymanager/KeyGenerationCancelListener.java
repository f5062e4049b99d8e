/*
 * Action listener that routes every event it receives to its KeyGenerationDialog's onCancel,
 * without looking at the event itself.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyGenerationCancelListener implements ActionListener {

  final KeyGenerationDialog owner;

  KeyGenerationCancelListener(KeyGenerationDialog owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    owner.onCancel();
  }
}
