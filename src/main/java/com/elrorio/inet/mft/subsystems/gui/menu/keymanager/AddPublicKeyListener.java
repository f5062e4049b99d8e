package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddPublicKeyListener implements ActionListener {

  final KeyManagerPanel owner;

  AddPublicKeyListener(KeyManagerPanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    owner.onAddPublicKey();
  }

}
