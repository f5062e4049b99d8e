/*
 * Forwards each action event to onOk of the owning TabbedButtonDialog; nothing from the event
 * itself is read.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OgActionListener implements ActionListener {

  final TabbedButtonDialog owner;


  OgActionListener(TabbedButtonDialog owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    owner.onOk();
  }

}
