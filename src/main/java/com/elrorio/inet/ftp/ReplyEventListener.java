/*
 * Event handler that receives each ReplyEvent passed to it through onReplyEvent.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ReplyEventListener extends EventHandler {

    public void onReplyEvent(ReplyEvent event);

}
