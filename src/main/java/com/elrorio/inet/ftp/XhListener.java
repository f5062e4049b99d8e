package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface XhListener extends EventHandler {

    void onXhEvent(XhEvent event);
}
