/*
 * Callback interface with two methods, one for RenameRequest and one for NamedArgMessage.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface RenameEventHandler extends EventHandler {

    void handle(RenameRequest renameRequest);

    void handle13(NamedArgMessage message);
}
