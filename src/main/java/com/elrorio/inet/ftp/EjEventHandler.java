package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface EjEventHandler extends EventHandler {

    void handle16(RenameToCommand event);
}
