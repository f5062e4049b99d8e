package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.event.EventHandler;

public interface PermissionListener extends EventHandler {

    /**
     * Calls setDenied on the event to refuse the change.
     */
    void onPermissionCheck(PermissionCheckEvent event);
}
