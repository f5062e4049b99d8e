package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyDetailsOkListener implements ActionListener {

  final KeyDetailsDialog2 owner;

  KeyDetailsOkListener(KeyDetailsDialog2 owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    owner.onOk();
  }

}
