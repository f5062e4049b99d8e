/*
 * Declares no members of its own beyond those of ReplyHandler.
 */
package com.elrorio.inet.ftp;

public interface PiEventHandler extends ReplyHandler {
}
