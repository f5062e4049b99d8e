/*
 * Window listener that calls the secret key ring dialog's onDecline on window-closing, so closing
 * the window declines.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FjCloseAdapter extends WindowAdapter {

  final SecretKeyRingDialog owner;

  FjCloseAdapter(SecretKeyRingDialog owner) {
    this.owner = owner;
  }

  @Override
  public void windowClosing(WindowEvent we) {
    owner.onDecline();
  }

}
