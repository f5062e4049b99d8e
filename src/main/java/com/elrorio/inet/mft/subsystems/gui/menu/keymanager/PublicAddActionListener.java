/*
 * Calls onAddPublicKey on the owning KeyManagerPanel each time the attached control fires; the
 * event itself is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PublicAddActionListener implements ActionListener {

  final KeyManagerPanel owner;

  PublicAddActionListener(KeyManagerPanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    owner.onAddPublicKey();
  }

}
