/*
 * Handler contract for UserCommand; DirectoryListingHandler implements it to report one entry's
 * facts.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface InfoEventHandler extends EventHandler {

	public void handleInfo(UserCommand command);
}
