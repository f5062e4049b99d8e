/*
 * Declares the single callback the manager uses to deliver an advice, given the send details.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.AdHocTransferDetails;

public interface AdHocTransferNotifier {

    void dispatch(AdHocTransferAdvice advice, AdHocTransferDetails details)
            throws AdHocTransferException;

}
