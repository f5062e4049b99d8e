/*
 * Callback interface through which SingleArgCommand instances reach an event handler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler extends EventHandler
{
  public void onSingleArgCommand( SingleArgCommand command );
}
