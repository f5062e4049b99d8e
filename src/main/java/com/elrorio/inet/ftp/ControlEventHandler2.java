/*
 * Callback interface through which PairCommand instances reach an event handler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ControlEventHandler2 extends EventHandler
{
  public void onPairCommand( PairCommand command );
}
