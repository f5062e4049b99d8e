/*
 * Event handler contract whose single method receives a LoginEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ProgressEventHandler extends EventHandler {
	void handle(LoginEvent progressEvent);
}
