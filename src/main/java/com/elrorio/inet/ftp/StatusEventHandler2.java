/*
 * Callback interface through which ResponseEvent instances reach an event handler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler2 extends EventHandler
{
  public void onResponseEvent( ResponseEvent event );
}
