/*
 * Handles the AccountTemplateDialog's window-closing event by calling the owner's onConfirm.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AccountsWindowCloseAdapter extends WindowAdapter
{

    final AccountTemplateDialog owner;

    AccountsWindowCloseAdapter(AccountTemplateDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        owner.onConfirm();
    }
}
