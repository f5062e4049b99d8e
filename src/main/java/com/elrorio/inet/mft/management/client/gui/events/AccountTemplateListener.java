/*
 * Handler that AccountTemplatesEvent calls with each account template change.
 */
package com.elrorio.inet.mft.management.client.gui.events;

import com.elrorio.util.event.EventHandler;

public interface AccountTemplateListener extends EventHandler {

    void onAccountTemplates(AccountTemplatesEvent event);
}
