/*
 * Routes every action event to onOk of the KeyDetailsDialog2 given at construction; the event's
 * details are not used.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OhActionListener implements ActionListener {

  final KeyDetailsDialog2 owner;

  OhActionListener(KeyDetailsDialog2 owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    owner.onOk();
  }

}
