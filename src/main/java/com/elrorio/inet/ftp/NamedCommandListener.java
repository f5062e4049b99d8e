/*
 * Declares no members of its own beyond those of NamedCommandHandler.
 */
package com.elrorio.inet.ftp;


public interface NamedCommandListener extends NamedCommandHandler {
}
