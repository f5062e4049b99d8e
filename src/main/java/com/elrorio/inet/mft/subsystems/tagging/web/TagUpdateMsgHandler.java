/*
 * Receives tag update messages dispatched as events.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.util.event.EventHandler;

public interface TagUpdateMsgHandler extends EventHandler {

    void handleTagUpdate(TagUpdateMsg message);
}
