/*
 * Keeps every account, keyed by login, and every group, keyed by name, in two in-memory maps that
 * are filled from two data files when the service starts. Lookup requests and snapshot events are
 * answered from the maps. Update and delete events change a map, rewrite the whole matching file,
 * and then fire an updated or deleted event. Every handler is synchronized on the instance, so map
 * changes and file writes from different threads never interleave. Start loads both files before
 * binding the handlers, and stop unbinds them before logging.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.StringEvent;
import com.elrorio.inet.mft.ServerEventHandler;
import com.elrorio.inet.mft.MessageEvent;
import com.elrorio.inet.mft.WorkEventHandler;
import com.elrorio.inet.mft.CountEvent;
import com.elrorio.inet.mft.ConfigEventHandler;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.StatusEventHandler;
import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.ResultEventHandler;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.GroupRequestHandler;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.FailoverEventHandler;
import com.elrorio.inet.mft.GroupEvent;
import com.elrorio.inet.mft.GroupEventHandler;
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
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountGroupService extends AbstractService<EventContext> implements AccountRequestHandler,
        ConfigEventHandler, StatusEventHandler, FailoverEventHandler, ServerEventHandler, GroupRequestHandler,
        ResultEventHandler, GroupEventHandler, WorkEventHandler, UserLoginEvent.Handler {
    /**
     * Holds the persisted accounts; the whole array is rewritten by saveAccounts after each
     * account change.
     */
    private final DataFile<Account[]> accountsFile;
    /**
     * Live accounts keyed by login; the account handlers and the load and save helpers all work on
     * this map.
     */
    private final Map<String, Account> accounts;
    /**
     * Holds the persisted groups; the whole array is rewritten by saveGroups after each group
     * change.
     */
    private final DataFile<Group[]> groupsFile;
    private final Map<String, Group> groups;
    private final Logger logger;
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    public AccountGroupService(DataFile<Account[]> accountsFile, DataFile<Group[]> groupsFile) throws IOException {
        Assert.notNull(accountsFile);
        this.accountsFile = accountsFile;
        accounts = CollectionTools.newMap();
        Assert.notNull(groupsFile);
        this.groupsFile = groupsFile;
        groups = CollectionTools.newMap();
        // The logger name comes from the same string table that supplies the log messages and the
        // toString pieces.
        logger = Logger.getLogger(STRINGS[10]);
        logCreated();
    }

    /**
     * Fills in the account stored under the requested name. It returns true whether or not a match
     * exists, and on a miss the request is left unchanged.
     */
    public synchronized boolean handle(AccountRequest3 request, EventContext context) throws Request.RequestException {
        Account account = accounts.get(request.getName());
        if (account != null) {
            request.setAccount(account);
        }
        return true;
    }

    public synchronized void handleConfigEvent(CountEvent event) {
        event.setCount(accounts.size());
    }

    /**
     * Copies the map values into a fresh array, so callers get a snapshot that later map changes
     * do not alter; saveAccounts and removeGroupFromAccounts reuse this.
     */
    public synchronized void handleStatus(AccountsEvent event) {
        Collection collection = accounts.values();
        event.setAccounts((Account[]) collection.toArray(new Account[collection.size()]));
    }

    public synchronized void handle(AccountEvent event) {
        Account account = event.getAccount();
        // The old value is read before the put, so the update event can carry both old and new; it
        // is null when the login is new.
        Account previousAccount = accounts.get(account.getLogin());
        accounts.put(account.getLogin(), account);
        // If the save throws, the map keeps the new account while the file does not, the event is
        // not marked handled, and no update event fires; the failure is only logged.
        try {
            saveAccounts();
            event.setHandled();
            new AccountUpdatedEvent(context, account, previousAccount).fire();
        } catch (Exception e) {
            logStoreError(e);
        }
    }

    /**
     * The event value is taken as a login. An unknown login is marked handled without saving the
     * file or firing a delete event.
     */
    public synchronized void handleServer(StringEvent event) {
        Account account = accounts.remove(event.getValue());
        if (account == null) {
            event.setHandled();
            return;
        }
        try {
            saveAccounts();
            event.setHandled();
            new AccountDeletedEvent(context, account).fire();
        } catch (Exception e) {
            logStoreError(e);
        }
    }

    /**
     * A null name returns at once without a lookup; otherwise a matching group is attached, and
     * true is returned in every case.
     */
    public synchronized boolean handleFilterRequest(GroupRequest request, EventContext context) throws Request.RequestException {
        if (request.getName() == null) {
            return true;
        }
        Group group = groups.get(request.getName());
        if (group != null) {
            request.setGroup(group);
        }
        return true;
    }

    public synchronized void onEvent(GroupsEvent event) {
        Collection collection = groups.values();
        event.setGroups((Group[]) collection.toArray(new Group[collection.size()]));
    }

    /**
     * Adds or replaces the group under its name, then rewrites the groups file. As with accounts,
     * a failed save leaves the map changed, the event unhandled and no update event fired.
     */
    public synchronized void handle(GroupEvent event) {
        Group group = event.getGroup();
        this.groups.put(group.getName(), group);
        try {
            saveGroups();
            event.setHandled();
            new GroupUpdatedEvent(context, group).fire();
        } catch (Exception e) {
            logStoreError(e);
        }
    }

    /**
     * The message is taken as a group name. An unknown name is marked handled and does nothing
     * more.
     */
    public synchronized void handle(MessageEvent event) {
        Group group = this.groups.remove(event.getMessage());
        if (group == null) {
            event.setHandled();
            return;
        }
        // Member accounts are stripped of the group before the groups file is saved; each changed
        // account is saved and announced through the account-update path.
        removeGroupFromAccounts(event.getMessage());
        try {
            saveGroups();
            event.setHandled();
            new GroupDeletedEvent(context, group).fire();
        } catch (Exception e) {
            logStoreError(e);
        }
    }

    /**
     * Only a successful login for a known account is recorded. It sets the last login date to now
     * and saves the accounts file, but fires no update event.
     */
    public synchronized void handle(UserLoginEvent event) {
        if (!event.isSuccess()) {
            return;
        }
        Account account = accounts.get(event.getUsername());
        if (account == null) {
            return;
        }
        account.setLastLoginDate(new Date());
        accounts.put(account.getLogin(), account);
        try {
            saveAccounts();
        } catch (Exception e) {
            logStoreError(e);
        }
    }

    @Override
    public String toString() {
        // This is the text that logStarted writes at CONFIG level.
        return STRINGS[8] + accountsFile + STRINGS[6] + groupsFile + STRINGS[9] + accounts + STRINGS[7] + groups + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // Both maps are filled before any handler is bound, so no request can reach the service
        // while the maps are still being loaded.
        loadAccounts();
        loadGroups();
        logStarted();
        bindHandlers();
    }

    @Override
    protected void actualStop() {
        unbindHandlers();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    /**
     * Request types are attached through the EventContext, while event types are bound;
     * unbindHandlers removes exactly the same set.
     */
    protected void bindHandlers() {
        int mode = ServiceFlags.mode;
        ((EventContext) context).attach(this, AccountRequest3.class);
        context.bind(CountEvent.class, this);
        context.bind(AccountsEvent.class, this);
        context.bind(AccountEvent.class, this);
        context.bind(StringEvent.class, this);
        ((EventContext) context).attach(this, GroupRequest.class);
        context.bind(GroupsEvent.class, this);
        context.bind(GroupEvent.class, this);
        context.bind(MessageEvent.class, this);
        context.bind(UserLoginEvent.class, this);
        if (AbstractEvent.flag) {
            mode++;
            ServiceFlags.mode = mode;
        }
    }

    protected void unbindHandlers() {
        int mode = ServiceFlags.mode;
        ((EventContext) context).detach(this, AccountRequest3.class);
        context.unbind(CountEvent.class, this);
        context.unbind(AccountsEvent.class, this);
        context.unbind(AccountEvent.class, this);
        context.unbind(StringEvent.class, this);
        ((EventContext) context).detach(this, GroupRequest.class);
        context.unbind(GroupsEvent.class, this);
        context.unbind(GroupEvent.class, this);
        context.unbind(MessageEvent.class, this);
        context.unbind(UserLoginEvent.class, this);
        if (mode != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * The map is cleared first, so a restart replaces the entries rather than merging them. If the
     * file is not readable, the map stays empty. A read failure is logged and not thrown, so start
     * goes on with whatever was loaded.
     */
    private void loadAccounts() throws Exception {
        int mode = ServiceFlags.mode;
        accounts.clear();
        if (!accountsFile.readAllowed()) {
            return;
        }
        try {
            Account[] accountArray = accountsFile.read();
            int length = accountArray.length;
            int i = 0;
            do {
                if (i >= length) {
                    return;
                }
                Account account = accountArray[i];
                accounts.put(account.getLogin(), account);
                i++;
            } while (mode == 0);
        } catch (Exception e) {
            logAccountsReadError(e);
        }
    }

    /**
     * Follows the same rules as loadAccounts: clear first, stay empty when reading is not allowed,
     * and log a read failure instead of throwing.
     */
    private void loadGroups() throws Exception {
        int mode = ServiceFlags.mode;
        this.groups.clear();
        if (!groupsFile.readAllowed()) {
            return;
        }
        try {
            Group[] groupArray = groupsFile.read();
            int length = groupArray.length;
            int i = 0;
            do {
                if (i >= length) {
                    return;
                }
                Group group = groupArray[i];
                this.groups.put(group.getName(), group);
                i++;
            } while (mode == 0);
        } catch (Exception e) {
            logGroupsReadError(e);
        }
    }

    /**
     * Builds the array through handleStatus and writes all accounts at once, so every single
     * change costs a full rewrite in map iteration order.
     */
    private void saveAccounts() throws Exception {
        AccountsEvent event = new AccountsEvent(context);
        handleStatus(event);
        accountsFile.write(event.getAccounts());
    }

    private void saveGroups() throws Exception {
        GroupsEvent event = new GroupsEvent(context);
        onEvent(event);
        groupsFile.write(event.getGroups());
    }

    /**
     * Iterates a snapshot array instead of the live map, because handle(AccountEvent) puts into
     * that map. Each member account is changed in place and then passed back through that handler,
     * which is synchronized on the same instance; the caller already holds that lock, so the call
     * goes straight through.
     */
    private void removeGroupFromAccounts(String groupName) {
        int mode = ServiceFlags.mode;
        AccountsEvent event = new AccountsEvent(context);
        handleStatus(event);
        Account[] accountArray = event.getAccounts();
        int length = accountArray.length;
        int i = 0;
        while (i < length) {
            Account account = accountArray[i];
            if (account.isMemberOfGroup(groupName)) {
                account.removeGroup(groupName);
                handle(new AccountEvent(context, account));
            }
            i++;
            if (mode != 0) {
                break;
            }
        }
    }

    /**
     * Each log helper checks the level first, so String.format and the message lookup run only
     * when the record would be written.
     */
    private void logCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, STRINGS[3]);
        }
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(STRINGS[1], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(STRINGS[0], context.getName()));
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, STRINGS[2]);
        }
    }

    /**
     * The message is formatted with the accounts file itself, and the exception is attached to the
     * record.
     */
    private void logAccountsReadError(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(STRINGS[5], accountsFile), e);
        }
    }

    private void logGroupsReadError(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(STRINGS[11], groupsFile), e);
        }
    }

    /**
     * Shared by every save path, so this one record does not say which file failed.
     */
    private void logStoreError(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, STRINGS[4], e);
        }
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    // XOR-decodes the string table with a repeating five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
