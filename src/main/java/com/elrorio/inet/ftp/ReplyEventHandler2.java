/*
 * Callback interface that receives ReplyEvent2 values through handle.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ReplyEventHandler2 extends EventHandler {

    void handle(ReplyEvent2 event);
}
