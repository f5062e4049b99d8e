/*
 * Passes the item of every item event, cast to AccountTemplate, to the owning AccountEditorPanel's
 * applyTemplate. Because getStateChange is not checked, deselection events also apply their item.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.vfs.AccountTemplate;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TemplateSelectionListener
  implements ItemListener
{
  final AccountEditorPanel owner;
  
  TemplateSelectionListener(AccountEditorPanel owner)
  {
    this.owner = owner;
  }
  
  public void itemStateChanged(ItemEvent event) {
    AccountTemplate template = (AccountTemplate)event.getItem();
    owner.applyTemplate(template);
  }
}
