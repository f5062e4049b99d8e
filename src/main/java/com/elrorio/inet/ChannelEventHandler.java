/*
 * Event handler that receives IncomingCommandEvent instances through onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelEventHandler extends EventHandler
{
    void onEvent(IncomingCommandEvent event);
}
