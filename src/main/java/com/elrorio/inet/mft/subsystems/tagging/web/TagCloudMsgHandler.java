/*
 * Receives tag cloud messages dispatched as events.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.util.event.EventHandler;

public interface TagCloudMsgHandler extends EventHandler {

    void handleTagCloud(TagCloudMsg message);
}
