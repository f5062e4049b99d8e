/*
 * Callback interface through whose onEvent handlers receive NameCommand2 events.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface DataEventHandler
    extends EventHandler
{
    public abstract void onEvent(NameCommand2 nameCommand2);
}
