/*
 * Handler that AccountsEvent calls for the domain it names.
 */
package com.elrorio.inet.mft.management.client.gui.events;

import com.elrorio.util.event.EventHandler;

public interface AccountsEventListener extends EventHandler {

    void onAccountsEvent(AccountsEvent event);
}
