/*
 * Event handler callback interface that receives NoArgCommand4 objects through onReply.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ReplyEventHandler extends EventHandler {

    void onReply(NoArgCommand4 reply);

}
