/*
 * Callback contract for event handlers that are handed an ArgumentCommand3 through
 * onArgumentCommand3.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ArgumentCommand3Listener extends EventHandler {

  public void onArgumentCommand3(ArgumentCommand3 command);

}
