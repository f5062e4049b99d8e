/*
 * Defines the operations of the ad hoc transfer subsystem for a file session. These cover creating
 * an advice, looking up a single transfer by id and key, and listing transfers. Other operations
 * change the expiry of, or purge, the objects of an advice that match a predicate. The rest check
 * a download byte quota beforehand and report each download's outcome with the bytes moved.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Collection;
import java.util.Date;

public interface AdHocTransferService {

    void createAdvice(FileSession session, AdHocTransferDetails details) throws AdHocTransferException, PermissionException;

    AdHocTransferObject getTransfer(FileSession session, String transferId, char[] key) throws AdHocTransferException;

    Collection<VirtualFile> listTransfers(FileSession session, AdHocTransferDetails details) throws AdHocTransferException, PermissionException;

    /**
     * The condition selects which transfer objects of the advice receive the new date.
     */
    void setExpiry(AdHocTransferAdvice advice, UnaryPredicate<AdHocTransferObject> condition, Date date, AdHocTransferDetails details) throws AdHocTransferException, PermissionException;

    void purgeAdvice(AdHocTransferAdvice advice, UnaryPredicate<AdHocTransferObject> condition) throws AdHocTransferException;

    /**
     * Refusal is signalled only by throwing, and there is no return value.
     */
    void checkDownloadBytesQuota(FileSession session, long bytes) throws TransferRestrictedException;

    void downloadCompleted(FileSession session, String address, VirtualFile file, long bytesTransferred);

    void downloadFailed(FileSession session, String address, VirtualFile file, long bytesTransferred);
}
