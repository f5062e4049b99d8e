/*
 * Joins the named-argument event and file message handler contracts into one listener type.
 */
package com.elrorio.inet.ftp;

public interface CommandListener extends NamedArgumentEventHandler, FileMessageHandler {
}
