/*
 * Callback that a handler implements to receive a LocaleEvent; it may answer by calling
 * setProperties on the event.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface LocaleEventHandler extends EventHandler {
	void handle(LocaleEvent localeEvent);
}
