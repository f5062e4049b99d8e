/*
 * Ad hoc transfer failure raised when access to a transfer is refused.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

public class AccessDeniedException extends AdHocTransferException {

    public AccessDeniedException() {
    }
}
