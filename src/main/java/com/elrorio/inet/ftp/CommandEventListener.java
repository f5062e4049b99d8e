/*
 * Event handler that receives each CommandEvent passed to it through onCommandEvent.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface CommandEventListener extends EventHandler {
    public abstract void onCommandEvent(CommandEvent event);
}
