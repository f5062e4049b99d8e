/*
 * Manages ad hoc file transfers: sending advices that give recipients access to files, retrieving
 * a transfer by recipient address and password, changing expiry, revoking, and recording
 * downloads. The send, retrieve, list, expiry and revoke operations first call checkEnabled, which
 * needs a notifier and the email configuration's ad hoc flag. Advices, accounts, groups and
 * configuration are read or stored by posting requests on the shared EventContext, while file
 * lookups and download accounting go through the FileSystemProvider. Sending collects the files,
 * builds one advice per recipient, applies the password policy, dispatches through the notifier,
 * saves the advice, then fires one sent event per file.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

import com.elrorio.inet.mft.AdHocAdviceRequest;
import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.inet.mft.AdviceListRequest;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.EmailConfigRequest;
import com.elrorio.inet.mft.FlagsRequest;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.subsystems.AccountCreationException;
import com.elrorio.inet.mft.subsystems.AccountResourceResolver;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileLookupException;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.Pair;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryPredicate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AdHocTransferManager implements AdHocTransferService {

    /**
     * Compared with the configuration's password protection type; with type 1, applyPasswordPolicy
     * forces a generated password and clears the send-separately flag.
     */
    private static final int RANDOM_PASSWORD_TYPE = 1;

    /**
     * With type 2 the sender's own password is used and the advice is marked to send it
     * separately, unless the sender asked for a generated one.
     */
    private static final int SEPARATE_PASSWORD_TYPE = 2;

    protected final Logger logger;

    private final EventContext eventContext;

    private final FileSystemProvider fileSystem;

    /**
     * Null until setNotifier or the three-argument constructor runs; checkEnabled rejects every
     * guarded operation while it is null.
     */
    private AdHocTransferNotifier notifier;

    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    public AdHocTransferManager(EventContext eventContext, FileSystemProvider fileSystem) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;

        logger = Logger.getLogger(STRINGS[13]);
    }

    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    public AdHocTransferManager(EventContext eventContext, FileSystemProvider fileSystem, EmailNotifier emailNotifier) {
        this(eventContext, fileSystem);
        // EmailNotifier implements AdHocTransferNotifier, so a manager built this way passes the
        // notifier check in checkEnabled.
        setNotifier(emailNotifier);
    }

    /**
     * Rejects null, so once set the notifier can be replaced but never cleared.
     */
    public void setNotifier(AdHocTransferNotifier notifier) {
        Assert.notNull(notifier);
        this.notifier = notifier;
    }

    /**
     * Builds, dispatches and saves one advice per recipient over the same file list. The advice is
     * dispatched before it is saved, so changes the notifier makes, such as the dispatch time, are
     * stored too. A failure for one recipient stops the loop, and earlier recipients stay notified
     * and saved. Every Throwable is logged at FINER and rethrown through
     * AdHocTransferException.wrap.
     */
    public void createAdvice(FileSession session, AdHocTransferDetails details)
            throws AdHocTransferException, PermissionException {

        checkEnabled();
        try {
            Collection<VirtualFile> files = collectFiles(session, details.getFiles());
            // A selection with no files, for example only empty directories, is reported as not
            // found instead of sending an advice with nothing in it.
            checkNotEmpty(files);

            for (String id : details.getRecipients()) {
                // The password policy runs again for each recipient, so with the random flag set
                // generateCode is called once per advice; details is shared across iterations and
                // keeps any flag or password set here.
                AdHocTransferAdvice advice = createAdvice(session.account, files, details);
                advice.setRecipient(id);

                notifier.dispatch(advice, details);
                saveAdvice(advice);

                fireSentEvents(session, files, id);
            }

        } catch (Throwable e) {
            logSendFailure(e);
            throw AdHocTransferException.wrap(e);
        }

    }

    /**
     * Resolves the address to an advice and transfer object, then checks in order that the owning
     * account exists and is usable, that the object is not revoked, expired or over its download
     * limit, and that the password grants access. The session is switched to the advice owner's
     * account only after all of these checks pass, so a failed check leaves it unchanged.
     */
    public AdHocTransferObject getTransfer(FileSession session, String address, char[] password)
            throws AdHocTransferException {

        checkEnabled();
        try {
            // The address's domain part selects the advice and its login part selects the transfer
            // object; see findObject.
            Pair<AdHocTransferAdvice, AdHocTransferObject> pair = findObject(RecipientAddress.parse(address));
            AdHocTransferAdvice advice = pair.first;
            AdHocTransferObject transferObject = pair.second;

            Account account = loadAccount(advice.getAccount());
            checkAccount(account, advice.getAccount());
            checkAvailable(transferObject);
            checkAccess(transferObject, password);

            session.account = account;
            session.fileSystem = createFileSystemView(account);
            session.applySessionLimits();

            return transferObject;

        } catch (Throwable e) {
            logRetrieveFailure(e);
            throw AdHocTransferException.wrap(e);
        }

    }

    /**
     * Expands the requested paths the same way createAdvice does and returns a read-only view.
     * Only VfsException is wrapped here; a TransferRestrictedException from an unbrowsable
     * directory propagates as is.
     */
    public Collection<VirtualFile> listTransfers(FileSession session, AdHocTransferDetails details)
            throws AdHocTransferException, PermissionException {

        checkEnabled();
        try {
            return Collections.unmodifiableCollection(collectFiles(session, details.getFiles()));
        } catch (VfsException e) {
            throw new AdHocTransferException(e);
        }

    }

    /**
     * Applies the new expiry to each object the predicate accepts, which also clears its revoked
     * flag, and marks the details secure if any matched file is secured. Passwords are reapplied
     * and the advice is re-dispatched and saved only when at least one object matched; with no
     * match nothing is sent or stored. Only VirtualFileLookupException is logged and wrapped here.
     */
    public void setExpiry(AdHocTransferAdvice advice, UnaryPredicate<AdHocTransferObject> predicate, Date expiryDate,
            AdHocTransferDetails details)
            throws AdHocTransferException, PermissionException {

        checkEnabled();
        try {
            boolean modified = false;
            Account account = loadAccount(advice.getAccount());
            VirtualFileSystem fileSystemView = createFileSystemView(account);

            Iterator<AdHocTransferObject> iterator = FilterIterator.adapt(advice.iterator(), predicate);
            while (iterator.hasNext()) {
                AdHocTransferObject transferObject = iterator.next();

                // Set for every object the filtered iterator yields, even if the new expiry equals
                // the old one.
                modified = true;
                // Paths are resolved in the advice owner's view, not in a caller session, so a
                // file that is gone raises VirtualFileLookupException before the advice is saved.
                VirtualFile file = fileSystemView.getFile(transferObject.getPath());
                if (file.isSecured()) {
                    details.setSecure(true);
                }
                setExpiration(transferObject, expiryDate);
            }

            if (modified) {
                applyPasswordIfRequired(advice, details);
                notifier.dispatch(advice, details);
                saveAdvice(advice);
            }

        } catch (VirtualFileLookupException e) {
            logExpirationFailure(e);
            throw new AdHocTransferException(e);
        }

    }

    /**
     * Revokes the objects the predicate selects and saves the advice even when none were selected.
     * checkAvailable then refuses revoked objects in getTransfer, and setExpiry clears the flag
     * again. checkEnabled sits inside the try, so its AdHocTransferException is also logged as a
     * revoke failure before it is rethrown.
     */
    public void purgeAdvice(AdHocTransferAdvice advice, UnaryPredicate<AdHocTransferObject> predicate)
            throws AdHocTransferException {

        try {
            checkEnabled();
            Iterator<AdHocTransferObject> iterator = FilterIterator.adapt(advice.iterator(), predicate);
            while (iterator.hasNext()) {
                iterator.next().setRevoked(true);
            }
            saveAdvice(advice);

        } catch (AdHocTransferException e) {
            logRevokeFailure(e);
            throw e;
        }

    }

    /**
     * Delegates the quota check to the file system and converts its VfsOperationException into a
     * TransferRestrictedException that keeps only the message.
     */
    public void checkDownloadBytesQuota(FileSession session, long bytes) throws TransferRestrictedException {
        try {
            fileSystem.checkDownloadBytesQuota(session, bytes);
        } catch (VfsOperationException e) {
            throw new TransferRestrictedException(e.getMessage());
        }
    }

    /**
     * Records the download with the file system first, so it is counted even if the advice lookup
     * then fails. Next the object's download count is raised and saved, the file is deleted if the
     * object asks for it, and a retrieved event is fired with the advice's recipient. Errors are
     * logged, never rethrown. An IOException from deletion comes after the count was saved, so the
     * count stays raised but no event fires.
     */
    public void downloadCompleted(FileSession session, String address, VirtualFile file, long bytesTransferred) {

        fileSystem.recordDownload(session, file, bytesTransferred);
        try {
            Pair<AdHocTransferAdvice, AdHocTransferObject> pair = findObject(RecipientAddress.parse(address));
            AdHocTransferAdvice advice = pair.first;
            AdHocTransferObject object = pair.second;

            incrementDownloadCount(advice, object);
            deleteAfterTransfer(file, object);
            fireFileRetrieved(session, file, advice.getRecipient());

        } catch (IOException e) {
            logWarning(STRINGS[6] + file.getPath());
        } catch (AdHocTransferException e) {
            logDownloadFailure(e);
        }

    }

    public void downloadFailed(FileSession session, String address, VirtualFile file, long bytesTransferred) {
        fileSystem.recordDownloadFailed(session, file, bytesTransferred);
    }

    /**
     * Expands paths recursively: each directory is replaced by its children's full paths, so the
     * result holds only non-directory entries in the order found. For example, {"/a"} where /a
     * holds f1 and a subdirectory s holding f2 yields f1 and /a/s/f2. An empty directory adds
     * nothing. Overlapping requested paths such as "/a" and "/a/f1" add f1 twice.
     */
    private Collection<VirtualFile> collectFiles(FileSession session, String[] paths)
            throws VfsException, TransferRestrictedException {

        List<VirtualFile> list = new ArrayList<VirtualFile>();
        for (String path : paths) {

            VirtualFile file = fileSystem.getEntry(session, path);
            if (file.isDirectory()) {
                // directories contribute only their contents
                list.addAll(collectFiles(session, listChildNames(session, file)));

            } else {
                list.add(file);
            }

        }

        return list;

    }

    /**
     * Throws TransferRestrictedException when the directory's permissions forbid browsing
     * subdirectories, which aborts the whole collection.
     */
    private String[] listChildNames(FileSession session, VirtualFile directory)
            throws VfsException, TransferRestrictedException {

        checkBrowsable(directory);
        Set<String> list = new LinkedHashSet<String>();

        Collection<FileInfo> fileInfoCollection = fileSystem.listChildren(session, directory);
        for (FileInfo fileInfo : fileInfoCollection) {
            String name = fileInfo.getName();
            // Skipping "." and ".." keeps collectFiles from resolving back to the same or a parent
            // directory and recursing without end.
            if (!(name.equals(PathTools.currentDirName()) || name.equals(PathTools.parentDirName()))) {
                list.add(directory.resolve(name).getPath());
            }
        }

        return list.toArray(new String[list.size()]);

    }

    /**
     * Passes the event context's name to the factory, then applies the password policy, which may
     * set passwords on the advice's objects and change details.
     */
    private AdHocTransferAdvice createAdvice(Account account, Collection<VirtualFile> files, AdHocTransferDetails details)
            throws AdHocTransferException {

        AdHocTransferAdvice advice = AdHocTransferFactory.createAdvice(eventContext.getName(), account, files,
                details);
        applyPasswordPolicy(advice, details);

        return advice;

    }

    /**
     * Does nothing when protection is off, or under type 2 when the sender gave no password and
     * asked for no generated one. Type 1 forces a generated password sent with the advice. Type 2
     * sends the password separately unless it is generated. For example, type 2 with password
     * "abc" and no random flag sets sendPasswordSeparately to true and stores "abc" on each
     * object. Any other type with protection on still copies the details' password to every
     * object.
     */
    private void applyPasswordPolicy(AdHocTransferAdvice advice, AdHocTransferDetails details)
            throws AdHocTransferException {

        EmailServiceConfiguration config = loadEmailConfiguration();
        if (!config.isEnablePasswordProtection() || (isSeparatePasswordType(config) && isPasswordMissing(details))) {
            return;
        }

        if (isRandomPasswordType(config)) {
            details.setGenerateRandomPassword(true);
            advice.setSendPasswordSeparately(false);

        } else if (isSeparatePasswordType(config)) {
            advice.setSendPasswordSeparately(!details.isGenerateRandomPassword());
        }
        assignPasswords(advice, details);

    }

    /**
     * Used when re-dispatching after an expiry change. Passwords are regenerated only under type
     * 1, or under type 2 when the advice was not marked to send them separately. A type 2 advice
     * holding any object without a password is left alone, and a separately sent password is kept
     * as it was.
     */
    private void applyPasswordIfRequired(AdHocTransferAdvice advice, AdHocTransferDetails details)
            throws AdHocTransferException {

        EmailServiceConfiguration config = loadEmailConfiguration();
        if (!config.isEnablePasswordProtection() || (isSeparatePasswordType(config) && hasEmptyPassword(advice))) {
            return;
        }

        // && binds tighter than ||, so this reads as type 1, or type 2 and not sent separately.
        if (isRandomPasswordType(config) || isSeparatePasswordType(config) && !advice.isSendPasswordSeparately()) {
            details.setGenerateRandomPassword(true);
            assignPasswords(advice, details);
        }

    }

    /**
     * Generates a new code into details when the random flag is set, then copies the details'
     * password to every object. As a result, all objects in one advice share a single password,
     * which is null if none was given or generated.
     */
    private void assignPasswords(AdHocTransferAdvice advice, AdHocTransferDetails details)
            throws AdHocTransferException {

        if (details.isGenerateRandomPassword()) {
            details.setPassword(AdHocTransferFactory.generateCode(createPasswordGenerator()));
        }

        for (AdHocTransferObject transferObject : advice) {
            transferObject.setPassword(details.getPassword());
        }

    }

    /**
     * Starts from the default options. When the flags request reports a retries value, that value
     * becomes count, with a floor of 8: 5 becomes 8 and 12 stays 12. If the request fails, a
     * warning is logged and the defaults are used, so password generation does not fail for this
     * reason.
     */
    private TransferOptions createPasswordGenerator() {
        TransferOptions template = TransferOptions.defaults();
        try {
            FlagsRequest request = eventContext.post(new FlagsRequest());
            if (request.getRetries() != null) {
                template.count = Math.max(8, request.getRetries().intValue());
            }

        } catch (Request.RequestException e) {
            logger.log(Level.WARNING, STRINGS[14], e);
        }

        return template;

    }

    /**
     * True only when the password is null or empty and no generated one is requested; an empty
     * array with the random flag set is not missing.
     */
    private boolean isPasswordMissing(AdHocTransferDetails details) {
        return (details.getPassword() == null || details.getPassword().length == 0) && !details.isGenerateRandomPassword();
    }

    /**
     * True as soon as any object has an empty password; an advice with no objects yields false.
     */
    private boolean hasEmptyPassword(AdHocTransferAdvice advice) {
        for (AdHocTransferObject transferObject : advice) {
            if (transferObject.isEmptyPassword()) {
                return true;
            }
        }

        return false;

    }

    /**
     * Both type checks repeat the enable flag, so they are false whenever protection is off,
     * whatever the type number.
     */
    private boolean isRandomPasswordType(EmailServiceConfiguration config) {
        return config.isEnablePasswordProtection() && RANDOM_PASSWORD_TYPE == config.getPasswordProtectionType();
    }

    private boolean isSeparatePasswordType(EmailServiceConfiguration config) throws AdHocTransferException {
        return config.isEnablePasswordProtection() && SEPARATE_PASSWORD_TYPE == config.getPasswordProtectionType();
    }

    /**
     * The count is saved at once, so the limit that checkAvailable enforces holds even if later
     * steps in downloadCompleted fail.
     */
    private void incrementDownloadCount(AdHocTransferAdvice advice, AdHocTransferObject transferObject)
            throws AdHocTransferException {
        transferObject.setDownloadCount(transferObject.getDownloadCount() + 1L);
        saveAdvice(advice);
    }

    /**
     * Its IOException is not handled here; downloadCompleted catches it and logs a warning.
     */
    private void deleteAfterTransfer(VirtualFile file, AdHocTransferObject transferObject)
            throws IOException {
        if (transferObject.isDeleteAfterTransfer()) {
            file.delete(true);
        }
    }

    /**
     * The notifier is checked first, so a manager without one fails without posting a
     * configuration request. The configuration is requested on every call, so a change to the ad
     * hoc flag applies to the next operation.
     */
    private void checkEnabled() throws AdHocTransferException {

        if (notifier == null) {
            throw new AdHocTransferException(STRINGS[4]);
        }

        EmailServiceConfiguration config = loadEmailConfiguration();
        if (!config.isEnableAdHocTransfer()) {
            throw new AdHocTransferDisabledException();
        }

    }

    /**
     * Scans the advices in the order returned for one whose id equals the address domain, then
     * scans that advice's objects for one whose id equals the login. Finding no match either way
     * ends with AdHocTransferNotFoundException.
     */
    private Pair<AdHocTransferAdvice, AdHocTransferObject> findObject(RecipientAddress address)
            throws AdHocTransferException {

        for (AdHocTransferAdvice advice : loadAdvices()) {
            if (advice.getId().equals(address.domain)) {

                for (AdHocTransferObject transferObject : advice) {
                    if (transferObject.getId().equals(address.login)) {
                        return Pair.pair(advice, transferObject);
                    }
                }
                // only the first advice with a matching id is searched
                break;

            }
        }

        throw new AdHocTransferNotFoundException();

    }

    /**
     * Every save in this class goes through this request; a failed request becomes an
     * AdHocTransferException.
     */
    private void saveAdvice(AdHocTransferAdvice advice) throws AdHocTransferException {

        try {
            eventContext.post(new AdHocAdviceRequest(advice));

        } catch (Request.RequestException e) {
            throw new AdHocTransferException(e);
        }

    }

    /**
     * Each loader below posts one request on the event context and wraps RequestException in
     * AdHocTransferException.
     */
    private Collection<AdHocTransferAdvice> loadAdvices() throws AdHocTransferException {

        try {
            return eventContext.post(new AdviceListRequest())
                    .getAdvices();

        } catch (Request.RequestException e) {
            throw new AdHocTransferException(e);
        }

    }

    /**
     * A null account is returned as is; getTransfer rejects it in checkAccount.
     */
    @SuppressWarnings("TypeMayBeWeakened")
    private Account loadAccount(String accountId) throws AdHocTransferException {

        try {
            return eventContext.post(new AccountRequest3(accountId))
                    .getAccount();

        } catch (Request.RequestException e) {
            throw new AdHocTransferException(e);
        }
    }

    @SuppressWarnings("TypeMayBeWeakened")
    private Group loadGroup(String groupId) throws AdHocTransferException {

        try {
            return eventContext.post(new GroupRequest(groupId))
                    .getGroup();

        } catch (Request.RequestException e) {
            throw new AdHocTransferException(e);
        }

    }

    private EmailServiceConfiguration loadEmailConfiguration() throws AdHocTransferException {

        try {
            return eventContext.post(new EmailConfigRequest()).getConfiguration();

        } catch (Request.RequestException e) {
            throw new AdHocTransferException(e);
        }

    }

    /**
     * Loads each of the account's groups, drops ids that resolve to null, and builds a view for
     * the account through AccountResourceResolver, passing empty strings for the two string
     * arguments.
     */
    private VirtualFileSystem createFileSystemView(Account account) throws AdHocTransferException {

        Collection<Group> groups = new ArrayList<Group>();
        for (String groupId : account.getGroups()) {
            Group group = loadGroup(groupId);
            if (group != null) {
                groups.add(group);
            }
        }

        try {
            eventContext.getName();
            return new AccountResourceResolver(eventContext)
                    .createFile(account, "", groups, "");

        } catch (AccountCreationException e) {
            throw new AdHocTransferException(e);
        }

    }

    /**
     * Setting an expiry also un-revokes the object, so setExpiry can restore access that
     * purgeAdvice removed.
     */
    private void setExpiration(AdHocTransferObject transferObject, Date expirationDate) {
        transferObject.getTransferLimits().setExpirationDate(expirationDate);
        transferObject.setRevoked(false);
    }

    /**
     * Checked in order: existence, then expiry, then enabled; the first failure decides the
     * message.
     */
    private void checkAccount(Account account, String accountId) throws AdHocTransferException {
        if (account == null) {
            throw new AdHocTransferException(String.format(STRINGS[3], accountId));
        }
        if (account.isExpired()) {
            throw new AdHocTransferException(STRINGS[1]);
        }
        if (!account.isEnabled()) {
            throw new AdHocTransferException(STRINGS[2]);
        }
    }

    private void checkAvailable(AdHocTransferObject transferObject)
            throws AdHocTransferException {
        if (transferObject.isRevoked()) {
            throw new TransferRestrictedException(STRINGS[10]);
        }
        if (transferObject.isExpired()) {
            throw new TransferRestrictedException(STRINGS[12]);
        }
        // A maxDownloads of -1 means no limit. Otherwise, with a limit of 3, a retrieval after
        // three completed downloads sees a count of 3 and is refused.
        int maxDownloads = transferObject.getTransferLimits().getMaxDownloads();
        if (maxDownloads != -1 && transferObject.getDownloadCount() >= maxDownloads) {
            throw new TransferRestrictedException(STRINGS[11]);
        }
    }

    private void checkAccess(AdHocTransferObject transferObject, char[] password)
            throws AccessDeniedException {

        if (!transferObject.isAccessGranted(password)) {
            throw new AccessDeniedException();
        }

    }

    private void checkBrowsable(VirtualFile file)
            throws TransferRestrictedException {

        if (!file.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
            throw new TransferRestrictedException(STRINGS[8]);
        }

    }

    private void checkNotEmpty(@SuppressWarnings("TypeMayBeWeakened") Collection<VirtualFile> files)
            throws AdHocTransferNotFoundException {
        if (files.isEmpty()) {
            throw new AdHocTransferNotFoundException();
        }
    }

    /**
     * Fires one sent event per file per recipient: three files sent to two recipients fire six
     * events.
     */
    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    private void fireSentEvents(FileSession session, Collection<VirtualFile> files, String recipient) {
        for (VirtualFile file : files) {
            fireFileSent(session, file, recipient);
        }
    }

    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    private void fireFileSent(FileSession session, VirtualFile file, String recipient) {
        new EmailFileSentEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory,
                session.account, file, file.getLength(), recipient).fire();
    }

    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    private void fireFileRetrieved(FileSession session, VirtualFile file, String recipient) {
        new EmailFileRetrievedEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory,
                session.account, file, file.getLength(), recipient).fire();
    }

    /**
     * These failure logs are at FINER, and the exception still reaches the caller. logWarning and
     * logDownloadFailure log at WARNING for downloadCompleted, which does not rethrow.
     */
    private void logSendFailure(Throwable e) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, STRINGS[5], e);
        }
    }

    private void logRetrieveFailure(Throwable e) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, STRINGS[7], e);
        }
    }

    private void logExpirationFailure(Throwable e) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, STRINGS[0], e);
        }
    }

    private void logRevokeFailure(Throwable e) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, STRINGS[9], e);
        }
    }

    private void logWarning(String message) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, message);
        }
    }

    private void logDownloadFailure(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Message and logger-name table built when the class loads; entries are used by index
     * throughout, so their order must not change.
     */
    private static final String[] STRINGS = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    private static char[] toChars(String text) {
        char[] value = text.toCharArray();
        if (value.length < 2) {
            value[0] = (char) (value[0] ^ 24);
        }
        return value;
    }

    /**
     * XORs each character in place with one of five values chosen by index modulo 5, so the key
     * repeats every five characters, and returns the interned string.
     */
    private static String decode(char[] value) {
        int n = value.length;
        for (int i = 0; n > i; ++i) {
            value[i] = (char) (value[i] ^ (switch (i % 5) {
                case 0 -> {
                    yield 19;
                }
                case 1 -> {
                    yield 89;
                }
                case 2 -> {
                    yield 97;
                }
                case 3 -> {
                    yield 28;
                }
                default -> {
                    yield 24;
                }
            }));
        }

        return new String(value).intern();
    }
}
