/*
 * Ad hoc transfer failure raised when ad hoc transfers are switched off.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

public class AdHocTransferDisabledException extends AdHocTransferException {

    public AdHocTransferDisabledException() {
    }
}
