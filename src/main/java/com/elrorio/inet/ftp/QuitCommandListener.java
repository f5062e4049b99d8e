/*
 * Declares no members of its own beyond those of TransferHandler2.
 */
package com.elrorio.inet.ftp;

public interface QuitCommandListener extends TransferHandler2 {
}
