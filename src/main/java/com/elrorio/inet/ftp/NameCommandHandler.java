/*
 * An event handler that receives a NameCommand through its single handle method.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface NameCommandHandler extends EventHandler{

    void handle(NameCommand nameCommand);
}
