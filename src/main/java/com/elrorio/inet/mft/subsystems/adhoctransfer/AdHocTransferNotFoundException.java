/*
 * Ad hoc transfer failure raised when the requested transfer does not exist.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

public class AdHocTransferNotFoundException extends AdHocTransferException {

    public AdHocTransferNotFoundException() {
    }
}
