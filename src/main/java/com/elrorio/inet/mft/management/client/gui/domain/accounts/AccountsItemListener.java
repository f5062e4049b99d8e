/*
 * Runs three AccountTemplateDialog updates whenever an item becomes selected in the component this
 * listener is attached to.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AccountsItemListener implements ItemListener
{
    final AccountTemplateDialog owner;

    AccountsItemListener(AccountTemplateDialog owner)
    {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e)
    {
        // A selection change fires DESELECTED for the old item and SELECTED for the new one.
        // Checking for SELECTED makes the three updates run once per change.
        if(e.getStateChange() == ItemEvent.SELECTED)
        {
            owner.fillRestrictDirIfEmpty();
            owner.updateUrlBrandingSpinner();
            owner.updateDropZoneSpinner();
        }
    }
}
