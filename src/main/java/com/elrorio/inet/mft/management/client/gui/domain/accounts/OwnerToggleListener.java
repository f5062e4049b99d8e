/*
 * When its item becomes selected (state change 1, ItemEvent.SELECTED), the listener has the owning
 * AccountFormPanel fill the default restricted directory and refresh whether the URL-branding and
 * drop-zone limits are enabled. Deselection is ignored.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OwnerToggleListener
  implements ItemListener
{
  final AccountFormPanel owner;
  
  OwnerToggleListener(AccountFormPanel owner)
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
