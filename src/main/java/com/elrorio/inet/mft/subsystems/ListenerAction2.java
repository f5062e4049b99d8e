/*
 * Application action, set up by the superclass from the given resources and action key, whose
 * trigger calls the settings listener's onDone and passes nothing from the event on.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ApplicationAction;

import java.awt.event.ActionEvent;

class ListenerAction2 extends ApplicationAction {
  final KeySelectionPanel panel;
  final SettingsListener listener;

  ListenerAction2(KeySelectionPanel l, Resources resources, String action, SettingsListener listener) {
    super(resources, action);
    panel = l;
    this.listener = listener;
  }

  public void actionPerformed(ActionEvent event) {
    listener.onDone();
  }
}
