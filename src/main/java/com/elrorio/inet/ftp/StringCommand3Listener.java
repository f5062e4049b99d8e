/*
 * Handler contract invoked with a StringCommand3 through onStringCommand3.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface StringCommand3Listener extends EventHandler {
    public abstract void onStringCommand3(StringCommand3 stringcommand3);
}
