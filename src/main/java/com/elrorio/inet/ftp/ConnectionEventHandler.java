/*
 * Callback interface through whose onEvent handlers receive NoArgCommand3 events.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ConnectionEventHandler
    extends EventHandler
{
    public abstract void onEvent(NoArgCommand3 noArgCommand3);
}
