/*
 * Callback interface that receives RenameToCommand values through onRenameTo.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface RenameToListener extends EventHandler {

    void onRenameTo(RenameToCommand event);
}
