/*
 * Callback interface through which ValueCommand instances reach an event handler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface DirectoryEventHandler extends EventHandler 
{
  public void onValueCommand( ValueCommand command );
}
