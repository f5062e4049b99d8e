/*
 * Receives ValueEvent dispatches; ValueEvent.accept calls onValueChanged on each handler.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.event.EventHandler;

public interface ValueEventHandler extends EventHandler {

	public void onValueChanged(ValueEvent e);
		
}
