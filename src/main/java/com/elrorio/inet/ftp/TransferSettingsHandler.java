/*
 * Marker interface adding nothing to ReplyEventHandler2 under this name.
 */
package com.elrorio.inet.ftp;

public interface TransferSettingsHandler extends ReplyEventHandler2 {
}
