/*
 * Persists accounts and groups as one file per record in a single storage directory, named by
 * login or group name plus a configured suffix and encoded with a DataCodec. Once started, it
 * counts the account files and binds itself to the event context. It answers lookups, listings,
 * saves, deletions and successful-login updates by reading or writing those files, and fires
 * updated or deleted events after a change. Every read, write and delete takes a per-file-name
 * lock from the LockRegistry. Event handlers log and swallow failures; the two request handlers
 * also rethrow them as RequestException.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.ConfigEventHandler;
import com.elrorio.inet.mft.CountEvent;
import com.elrorio.inet.mft.FailoverEventHandler;
import com.elrorio.inet.mft.FilterRequestHandler;
import com.elrorio.inet.mft.GroupEvent;
import com.elrorio.inet.mft.GroupEventHandler;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.MessageEvent;
import com.elrorio.inet.mft.ResultEventHandler;
import com.elrorio.inet.mft.ServerEventHandler;
import com.elrorio.inet.mft.StatusEventHandler;
import com.elrorio.inet.mft.StringEvent;
import com.elrorio.inet.mft.WorkEventHandler;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.service.AbstractService;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileDataStoreService extends AbstractService<EventContext> implements AccountRequestHandler, ConfigEventHandler,
        StatusEventHandler, FailoverEventHandler, ServerEventHandler, FilterRequestHandler,
        ResultEventHandler, GroupEventHandler, WorkEventHandler, UserLoginEvent.Handler {

    private final File                     storageDir;
    private final String                   accountSuffix;
    private final DataCodec<Account>       accountCodec;
    /**
     * Built from the matching suffix and used to list only account files or only group files in
     * the shared storageDir.
     */
    private final FilenameFilter           accountFilter;
    private final String                   groupSuffix;
    private final DataCodec<Group>         groupCodec;
    private final FilenameFilter           groupFilter;
    /**
     * Hands out a lock object per file name; every lockFor in this class is paired with a release
     * in a finally block.
     */
    private final LockRegistry             fileLocks;
    private final Logger                         logger;

    /**
     * Cached account total served to CountEvent. It is set from the directory at start,
     * incremented when a save creates a new file and decremented when a delete succeeds. Files
     * added or removed outside these handlers are not reflected until the next start.
     */
    private AtomicInteger accountCount;
    public static boolean loopSkipFlag;
    private static final String[] strings;

    /**
     * Every argument is required; the account count stays zero until actualStart counts the files.
     */
    public FileDataStoreService(File storageDir, String accountSuffix, DataCodec<Account> accountCodec,
                                String groupSuffix, DataCodec<Group> groupCodec) {
        Assert.notNull(storageDir);
        this.storageDir = storageDir;
        Assert.notNull(accountSuffix);
        this.accountSuffix = accountSuffix;
        Assert.notNull(accountCodec);
        this.accountCodec = accountCodec;
        this.accountFilter = new SuffixFilter(this.accountSuffix);
        Assert.notNull(groupSuffix);
        this.groupSuffix = groupSuffix;
        Assert.notNull(groupCodec);
        this.groupCodec = groupCodec;
        this.groupFilter = new SuffixFilter(this.groupSuffix);
        this.fileLocks = new LockRegistry();
        accountCount = new AtomicInteger(0);
        logger = Logger.getLogger(strings[7]);
        logCreated();
    }

    /**
     * Returns an empty array with a warning when the directory cannot be listed, since listFiles
     * gives null. Otherwise group files that fail to decode are logged and skipped, so the array
     * can be shorter than the file count.
     */
    public void onEvent(GroupsEvent e) {
        boolean bl = loopSkipFlag;
        try {
            File[] files = storageDir.listFiles(groupFilter);
            if (files == null) {
                logMissingGroupDirectory();
                e.setGroups(new Group[0]);
                return;
            }
            List<Group> groups = CollectionTools.newLinkedList();
            File[] arrfile = files;
            int n = arrfile.length;
            int n2 = 0;
            while (n2 < n) {
                File file = arrfile[n2];
                addGroup(file, groups);
                ++n2;
                if (!bl) continue;
                break;
            }
            e.setGroups(groups.toArray(new Group[groups.size()]));
        } catch (Exception t) {
            logError(t);
        }
    }

    /**
     * Overwrites the file named after the group; the event is marked handled and GroupUpdatedEvent
     * fired only after the write succeeds.
     */
    public void handle(GroupEvent e) {
        try {
            Group group = e.getGroup();
            File file = groupFile(group.getName());
            writeGroup(group, file);
            e.setHandled();
            new GroupUpdatedEvent(context, group).fire();
        } catch (Exception ex) {
            logError(ex);
        }
    }

    /**
     * The message is the group name. The group is read before deletion so GroupDeletedEvent can
     * carry its contents, and every account is stripped of it before the event fires. A missing
     * file still counts as handled; a failed delete throws before any account is touched.
     */
    public void handle(MessageEvent e) {
        try {
            File file = groupFile(e.getMessage());
            if (file.exists()) {
                Group group = readGroup(file);
                deleteFile(file);
                removeGroupFromAccounts(group.getName());
                new GroupDeletedEvent(context, group).fire();
            }
            e.setHandled();
        } catch (Exception e2) {
            logError(e2);
        }
    }

    /**
     * A null name answers with no group, and an absent file leaves the group unset. Unlike the
     * event handlers, failures propagate as RequestException.
     */
    public boolean handleFilterRequest(GroupRequest request, EventContext c) throws Request.RequestException {
        try {
            String string = request.getName();
            if (string == null) {
                return true;
            }
            File file = groupFile(string);
            if (file.exists()) {
                request.setGroup(readGroup(file));
            }
        } catch (Exception t) {
            logError(t);
            throw new Request.RequestException(request, t);
        }
        return true;
    }

    public void handleStatus(AccountsEvent e) {
        try {
            List<Account> accounts = loadAccounts();
            e.setAccounts(accounts.toArray(new Account[accounts.size()]));
        } catch (Exception t) {
            logError(t);
        }
    }

    /**
     * The string value is the login to delete. The account is read first so AccountDeletedEvent
     * carries it, and the count drops only after the file is actually removed.
     */
    public void handleServer(StringEvent e) {
        try {
            File file = accountFile(e.getValue());
            if (file.exists()) {
                Account account = readAccount(file);
                deleteFile(file);
                accountCount.decrementAndGet();
                new AccountDeletedEvent(context, account).fire();
            }
            e.setHandled();
        } catch (Exception ex) {
            logError(ex);
        }
    }

    /**
     * Reading the old version before writing lets AccountUpdatedEvent carry both versions and
     * tells a new account from an existing one. Saving login user1 with no file yet gives a null
     * previous account and raises the count, say from 3 to 4; saving it again leaves 4.
     */
    public void handle(AccountEvent e) {
        try {
            Account account = e.getAccount();
            File file = accountFile(account.getLogin());
            Account account2 = file.exists() ? readAccount(file) : null;
            writeAccount(account, file);
            if (account2 == null) {
                accountCount.incrementAndGet();
            }
            e.setHandled();
            new AccountUpdatedEvent(context, account, account2).fire();
        } catch (Exception t) {
            logError(t);
        }
    }

    /**
     * Answers from the cached counter rather than rescanning the directory.
     */
    public void handleConfigEvent(CountEvent e) {
        try {
            e.setCount(accountCount.intValue());
        } catch (Exception ex) {
            logError(ex);
        }
    }

    /**
     * Leaves the request without an account when no file exists for the name; read failures are
     * rethrown as RequestException.
     */
    public boolean handle(AccountRequest3 request, EventContext c) throws Request.RequestException {
        try {
            File file = accountFile(request.getName());
            if (file.exists()) {
                request.setAccount(readAccount(file));
            }
        } catch (Exception t) {
            logError(t);
            throw new Request.RequestException(request, t);
        }
        return true;
    }

    /**
     * Failed logins and logins without a stored account file change nothing. Otherwise the stored
     * account is reread, stamped with the current time as its last login and written back.
     */
    public void handle(UserLoginEvent e) {
        if (!e.isSuccess()) {
            return;
        }
        try {
            File file = accountFile(e.getUsername());
            if (!file.exists()) {
                return;
            }
            Account account = readAccount(file);
            account.setLastLoginDate(new Date());
            writeAccount(account, file);
        } catch (Exception t) {
            logError(t);
        }
    }

    /**
     * Logged at CONFIG level when the service starts.
     */
    public String toString() {
        return strings[9] + storageDir + strings[14] + accountSuffix + '\'' + strings[13] + accountCodec + strings[10] + accountFilter + strings[12] + groupSuffix + '\'' + strings[11] + groupCodec + strings[8] + groupFilter + '}';
    }

    /**
     * Counting happens before binding, so the first CountEvent already sees the stored total.
     */
    protected void actualStart() throws Exception {
        countAccounts();
        logStart();
        bindEvents();
    }

    protected void actualStop() {
        unbindEvents();
        logStop();
    }

    protected void actualDispose() {
        logDispose();
    }

    /**
     * Request types are registered with attach and events with bind; unbindEvents must remove the
     * same set.
     */
    protected void bindEvents() {
        boolean bl = loopSkipFlag;
        ((EventContext)context).attach(this, AccountRequest3.class);
        context.bind(CountEvent.class, this);
        context.bind(AccountsEvent.class, this);
        context.bind(AccountEvent.class, this);
        context.bind(StringEvent.class, this);
        ((EventContext)context).attach(this, GroupRequest.class);
        context.bind(GroupsEvent.class, this);
        context.bind(GroupEvent.class, this);
        context.bind(MessageEvent.class, this);
        context.bind(UserLoginEvent.class, this);
        if (AbstractEvent.flipped) {
            loopSkipFlag = !bl;
        }
    }

    /**
     * Mirrors bindEvents, so a stopped service receives none of the events it handled.
     */
    protected void unbindEvents() {
        boolean bl = loopSkipFlag;
        ((EventContext)context).detach(this, AccountRequest3.class);
        context.unbind(CountEvent.class, this);
        context.unbind(AccountsEvent.class, this);
        context.unbind(AccountEvent.class, this);
        context.unbind(StringEvent.class, this);
        ((EventContext)context).detach(this, GroupRequest.class);
        context.unbind(GroupsEvent.class, this);
        context.unbind(GroupEvent.class, this);
        context.unbind(MessageEvent.class, this);
        context.unbind(UserLoginEvent.class, this);
        if (bl) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * The storage directory must exist and be listable at start. Otherwise list returns null, the
     * length access fails and actualStart aborts.
     */
    private void countAccounts() {
        this.accountCount.set(this.storageDir.list(this.accountFilter).length);
    }

    /**
     * A missing or unlistable directory yields an empty list with a warning; unreadable account
     * files are logged by addAccount and left out.
     */
    private List<Account> loadAccounts() throws Exception {
        boolean bl = loopSkipFlag;
        File[] files = this.storageDir.listFiles(this.accountFilter);
        List<Account> accounts = CollectionTools.newLinkedList();
        if (files == null) {
            logMissingAccountDirectory();
            return accounts;
        }
        File[] arrfile = files;
        int n = arrfile.length;
        int n2 = 0;
        while (n2 < n) {
            File file = arrfile[n2];
            addAccount(file, accounts);
            ++n2;
            if (!bl) continue;
            break;
        }
        return accounts;
    }

    private void addAccount(File file, List<Account> accounts) {
        try {
            accounts.add(readAccount(file));
        } catch (Exception t) {
            logAccountReadFailure(file, t);
        }
    }

    private void addGroup(File file, List<Group> groups) {
        try {
            groups.add(readGroup(file));
        } catch (Exception t) {
            logGroupReadFailure(file, t);
        }
    }

    /**
     * Rewrites only the accounts that list the group. Accounts whose files cannot be decoded are
     * skipped by loadAccounts and keep the group.
     */
    private void removeGroupFromAccounts(String groupName) throws Exception {
        boolean bl = loopSkipFlag;
        List<Account> accounts = loadAccounts();
        for (Account account : accounts) {
            if (account.isMemberOfGroup(groupName)) {
                account.removeGroup(groupName);
                File file = accountFile(account.getLogin());
                writeAccount(account, file);
            }
            if (!bl) continue;
            break;
        }
    }

    private File accountFile(String login) {
        String fileName = login + this.accountSuffix;
        return storageFile(fileName);
    }

    /**
     * Accepts only a bare file name, so lookups stay inside storageDir. With a suffix .acc, login
     * ../x gives ../x.acc, whose getName is x.acc, so the name is rejected with
     * IllegalArgumentException; . and .. themselves are rejected too.
     */
    private File storageFile(String fileName) {
        if (!fileName.equals(new File(fileName).getName()) || fileName.equals(".") || fileName.equals("..")) {
            throw new IllegalArgumentException(fileName);
        }
        return new File(this.storageDir, fileName);
    }

    private Account readAccount(File file) throws Exception {
        return this.readFile(file, this.accountCodec);
    }

    private void writeAccount(Account account, File file) throws Exception {
        this.writeFile(account, file, this.accountCodec);
    }

    private File groupFile(String name) {
        String fileName = name + this.groupSuffix;
        return storageFile(fileName);
    }

    private Group readGroup(File file) throws Exception {
        return this.readFile(file, this.groupCodec);
    }

    private void writeGroup(Group group, File file) throws Exception {
        this.writeFile(group, file, this.groupCodec);
    }

    /**
     * Locking on the file name alone is enough because every file lives in storageDir. The release
     * runs in finally, so a failing write still returns its lock.
     */
    private <T> void writeFile(T object, File file, DataCodec<T> codec) throws Exception {
        DataFile dataFile = new ComponentFile<T>(new FileSource(file), codec);
        try {
            // per-file monitor so concurrent access to the same file is serialized
            synchronized (this.fileLocks.lockFor(file.getName())) {
                dataFile.write(object);
            }
        } finally {
            this.fileLocks.release(file.getName());
        }
    }

    private <T> T readFile(File file, DataCodec<T> codec) throws Exception {
        DataFile dataFile = new ComponentFile<T>(new FileSource(file), codec);
        try {
            synchronized (this.fileLocks.lockFor(file.getName())) {
                return (T) dataFile.read();
            }
        } finally {
            this.fileLocks.release(file.getName());
        }
    }

    /**
     * File.delete reports failure only through its return value, so a false result becomes an
     * IOException naming the file.
     */
    private void deleteFile(File file) throws Exception {
        try {
            synchronized (this.fileLocks.lockFor(file.getName())) {
                if (!file.delete()) {
                    throw new IOException(String.format(strings[3], file));
                }
            }
        } finally {
            this.fileLocks.release(file.getName());
        }
    }

    private void logCreated() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, strings[5]);
        }
    }

    private void logStart() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(strings[6], this.context.getName()));
        }
        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.log(Level.CONFIG, this.toString());
        }
    }

    private void logStop() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(strings[15], this.context.getName()));
        }
    }

    private void logDispose() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, strings[2]);
        }
    }

    private void logMissingAccountDirectory() {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, String.format(strings[16], this.storageDir));
        }
    }

    private void logAccountReadFailure(File file, Exception t) {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, String.format(strings[4], file), t);
        }
    }

    private void logMissingGroupDirectory() {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, String.format(strings[17], this.storageDir));
        }
    }

    private void logGroupReadFailure(File file, Exception t) {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, String.format(strings[0], file), t);
        }
    }

    /**
     * Shared warning used by the handlers' catch blocks, with the exception attached.
     */
    private void logError(Exception t) {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, strings[1], t);
        }
    }

    // first step of decoding an obfuscated string constant
    private static char[] xorChars(String input) {
        char[] output = input.toCharArray();
        if (output.length < 2) {
            int n = 0;
            output[n] = (char)(output[n] ^ 115);
        }
        return output;
    }

    // second step: xor with a repeating five-character key
    private static String decrypt(char[] input) {
        int i = 0;
        for (int length = input.length; i < length; ++i) {
            char[] arrc = input;
            int n = i;
            arrc[n] = (char)(arrc[n] ^ (char)(i % 5 == 0 ? (char)120 : (char)(i % 5 == 1 ? (char)'V' : (char)(i % 5 == 2 ? (char)'^' : ((char)(i % 5 == 3 ? (char)'a' : (char)'s'))))));
        }
        return new String(input).intern();
    }

    static {
        strings = new String[]{decrypt(xorChars("")),
                decrypt(xorChars("")),
                decrypt(xorChars("")),
                decrypt(xorChars("")),
                decrypt(xorChars("")),
                decrypt(xorChars("")),
                decrypt(xorChars("")),
                decrypt(xorChars("")),
                decrypt(xorChars("")),
                decrypt(xorChars("")),
                decrypt(xorChars("")),
                decrypt(xorChars("")),
                decrypt(xorChars("")),
                decrypt(xorChars("")),
                decrypt(xorChars("")),
                decrypt(xorChars("")),
                decrypt(xorChars("")),
                decrypt(xorChars(""))};
    }
}
