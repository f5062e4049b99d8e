/*
 * Action listener that forwards every event to its KeyChoiceDialog's onOk, ignoring the event's
 * contents.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyChoiceOkListener implements ActionListener {

  final KeyChoiceDialog owner;

  KeyChoiceOkListener(KeyChoiceDialog owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    owner.onOk();
  }

}
