/*
 * Treats closing the window as cancel by calling onCancel on the owning KeyRemovalPanel; other
 * window events do nothing.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ZiCloseAdapter extends WindowAdapter {

  final KeyRemovalPanel owner;

  ZiCloseAdapter(KeyRemovalPanel owner) {
    this.owner = owner;
  }

  @Override
  public void windowClosing(WindowEvent we) {
    owner.onCancel();
  }

}
