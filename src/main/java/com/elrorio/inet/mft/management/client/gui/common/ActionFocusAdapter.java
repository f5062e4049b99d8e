/*
 * When the owning button gains focus, the component that just lost focus becomes the target of the
 * button's InsertVariableAction.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ActionFocusAdapter extends FocusAdapter {

  final FocusHandlingButton owner;

  ActionFocusAdapter(FocusHandlingButton owner) {
    this.owner = owner;
  }

  @Override
  public void focusGained(FocusEvent e) {
    // The cast requires the owner's action to be an InsertVariableAction.
    InsertVariableAction action = (InsertVariableAction) owner.getAction();
    action.setTarget(e.getOppositeComponent());
  }

}
