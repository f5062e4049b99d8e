/*
 * When its item becomes selected (state change 1, ItemEvent.SELECTED), the listener has the owning
 * AccountEditorPanel fill the default restricted directory and then refresh whether the
 * URL-branding and drop-zone limits are enabled. Deselection does nothing.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AdministrationToggleListener
  implements ItemListener
{
  final AccountEditorPanel owner;
  
  AdministrationToggleListener(AccountEditorPanel owner)
  {
    this.owner = owner;
  }
  
  public void itemStateChanged(ItemEvent event) {
    if (event.getStateChange() == 1) {
      owner.fillDefaultRestrictDir();
      owner.updateMaxUrlBrandingsEnabled();
      owner.updateMaxDropZonesEnabled();
    }
  }
}
