package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class KeyRemovalCloseAdapter extends WindowAdapter {

  final KeyRemovalPanel owner;

  KeyRemovalCloseAdapter(KeyRemovalPanel owner) {
    this.owner = owner;
  }

  @Override
  public void windowClosing(WindowEvent we) {
    owner.onClose();
  }

}
