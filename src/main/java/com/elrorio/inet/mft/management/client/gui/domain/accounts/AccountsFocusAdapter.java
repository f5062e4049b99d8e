/*
 * Forwards each focus-gained event, event included, to the owning AccountTemplateDialog's
 * trackFocusOwner. Focus-lost uses FocusAdapter's empty default.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class AccountsFocusAdapter extends FocusAdapter
{
    final AccountTemplateDialog owner;

    AccountsFocusAdapter(AccountTemplateDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        owner.trackFocusOwner(e);
    }

}
