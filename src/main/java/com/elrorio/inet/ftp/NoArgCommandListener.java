/*
 * Declares no members of its own beyond those of NoArgCommandHandler.
 */
package com.elrorio.inet.ftp;


public interface NoArgCommandListener extends NoArgCommandHandler {
}
