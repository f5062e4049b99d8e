/*
 * Callback interface through which ArgCommand instances reach an event handler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface DataEventHandler4 extends EventHandler 
{
  public void onArgCommand( ArgCommand command );
}
