/*
 * Ad hoc transfer failure that carries a message about a restricted transfer.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

public class TransferRestrictedException extends AdHocTransferException {

    public TransferRestrictedException(String message) {
        super(message);
    }
}
