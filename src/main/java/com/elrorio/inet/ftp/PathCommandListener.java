/*
 * Declares no members of its own beyond those of DataEventHandler3.
 */
package com.elrorio.inet.ftp;


public interface PathCommandListener extends DataEventHandler3 {
}
