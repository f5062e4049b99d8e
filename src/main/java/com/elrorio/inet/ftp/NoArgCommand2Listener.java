/*
 * Handler contract invoked with a NoArgCommand2 through onNoArgCommand2.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface NoArgCommand2Listener extends EventHandler {

    void onNoArgCommand2(NoArgCommand2 command);

}
