/*
 * On any action event, calls editSelectedAccount on the owning AccountsTablePanel; the event
 * itself is not passed on.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowQuotasListener implements ActionListener
{
    final AccountsTablePanel owner;

    ShowQuotasListener(AccountsTablePanel owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        owner.editSelectedAccount();
    }
}
