/*
 * An EventHandler that receives each MakeDirectoryCommand through onMakeDirectory.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface MakeDirectoryListener extends EventHandler {

    void onMakeDirectory(MakeDirectoryCommand event);
}
