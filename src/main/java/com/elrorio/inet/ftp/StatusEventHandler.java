/*
 * Callback interface through whose onEvent handlers receive TextCommand3 events.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler
    extends EventHandler
{
    public abstract void onEvent(TextCommand3 textCommand3);
}
