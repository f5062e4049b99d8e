/*
 * Declares no members of its own beyond those of ControlEventHandler2.
 */
package com.elrorio.inet.ftp;


public interface PairCommandListener extends ControlEventHandler2 {
}
