/*
 * Handler that an AccountListRequest calls; it answers through the request's setAccounts.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.event.EventHandler;

public interface AccountListRequestHandler extends EventHandler {

    void onAccountListRequest(AccountListRequest request);
}
