/*
 * Forwards each action event it receives to the owning dialog's onCancel, ignoring the event's
 * details.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder3 implements ActionListener {
  final ConnectionDialog owner;

  ActionForwarder3(ConnectionDialog owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent actionevent) {
    owner.onCancel();
  }
}
