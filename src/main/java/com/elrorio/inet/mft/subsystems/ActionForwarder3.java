package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder3 implements ActionListener {
  final PartnerEvent owner;

  ActionForwarder3(PartnerEvent owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent actionevent) {
    owner.onCancel();
  }
}
