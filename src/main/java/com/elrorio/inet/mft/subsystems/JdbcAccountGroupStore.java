/*
 * Stores accounts and groups in a JDBC DataSource as XML-serialized blobs keyed by login or group
 * name, answering requests and events from an EventContext. actualStart binds every handler and
 * actualStop unbinds them again. Each handler is synchronized on the instance, opens its own
 * connection through getConnection and closes it in finally. Writes turn auto-commit off, roll
 * back and log on any Throwable, and fire an Updated or Deleted event only after commit. Read
 * handlers only log failures, except the two request handlers, which rethrow them as
 * RequestException.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountEventHandler;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.AccountsEventHandler;
import com.elrorio.inet.mft.CountEvent;
import com.elrorio.inet.mft.CountEventHandler;
import com.elrorio.inet.mft.GroupEvent;
import com.elrorio.inet.mft.GroupEventHandler;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.GroupRequestHandler;
import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.GroupsEventHandler;
import com.elrorio.inet.mft.MessageEvent;
import com.elrorio.inet.mft.MessageEventHandler;
import com.elrorio.inet.mft.StringEvent;
import com.elrorio.inet.mft.StringEventHandler;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountPersistenceDelegate;
import com.elrorio.inet.vfs.AttributePersistenceDelegate;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.DBTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.xml.EnumPersistenceDelegate;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;
import com.elrorio.util.service.AbstractService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class JdbcAccountGroupStore extends AbstractService<EventContext> implements AccountRequestHandler, CountEventHandler,
        AccountsEventHandler, AccountEventHandler, StringEventHandler, GroupRequestHandler,
        GroupsEventHandler, GroupEventHandler, MessageEventHandler, UserLoginEvent.Handler {

    static {
        // The SQL texts and the 16 message strings are built once here. Index 0 of messages is the
        // result-set column label of the blob, 2 and 5 are the labels of the login and group-name
        // columns, and 15 is the logger name.
        deleteGroupSql = xorToString(toXorChars(""));
        deleteAccountSql = xorToString(toXorChars(""));
        insertAccountSql = xorToString(toXorChars(""));
        insertGroupSql = xorToString(toXorChars(""));
        updateGroupSql = xorToString(toXorChars(""));
        selectAllAccountsSql = xorToString(toXorChars(""));
        selectGroupSql = xorToString(toXorChars(""));
        countAccountsSql = xorToString(toXorChars(""));
        selectAccountSql = xorToString(toXorChars(""));
        selectAllGroupsSql = xorToString(toXorChars(""));
        messages = new String[]{
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars(""))
        };
        // The delegates are registered during class initialization, so they are in place before
        // the first serializeAccount or serializeGroup call. registerDelegate is a static call, so
        // the registration is not tied to any one instance.
        XMLDataWriter.registerDelegate(Account.class, new AccountPersistenceDelegate());
        XMLDataWriter.registerDelegate(Group.class, new AttributePersistenceDelegate());
        XMLDataWriter.registerDelegate(DataLossPrevention.Access.class, new EnumPersistenceDelegate());
    }

    /**
     * A null data source is rejected at once. The logger name comes from messages[15], which class
     * initialization has already filled.
     */
    public JdbcAccountGroupStore(DataSource dataSource) {
        Assert.notNull(dataSource);
        this.dataSource = dataSource;
        logger = Logger.getLogger(messages[15]);
        logCreated();
    }

    @Override
    public synchronized boolean handle(AccountRequest3 accountEvent, EventContext eventContext) throws Request.RequestException {
        Connection connection = null;
        try {
            connection = getConnection();
            Account account = findAccount(accountEvent.getName(), connection);
            if (account != null) accountEvent.setAccount(account);
        } catch (Throwable t) {
            logError(t);
            throw new Request.RequestException(accountEvent, messages[4]);
        } finally {
            DBTools.close(connection);
        }
        return true;
    }

    @Override
    public synchronized void handleConfigEvent(CountEvent event) {
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            connection = getConnection();
            ps = connection.prepareStatement(countAccountsSql);
            rs = ps.executeQuery();
            rs.next();
            int count = rs.getInt(1);
            event.setCount(count);
        } catch (Throwable t) {
            logError(t);
        } finally {
            DBTools.close(rs, ps, connection);
        }
    }

    @Override
    public synchronized void handleStatus(AccountsEvent event) {
        int debugMode = DbStoreServiceProvider.debugMode;

        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            connection = getConnection();
            ps = connection.prepareStatement(selectAllAccountsSql);
            rs = ps.executeQuery();
            List<Account> accounts = CollectionTools.newLinkedList();

            // addAccount logs and skips any row whose blob cannot be decoded, so one bad row does
            // not empty the result. When DbStoreServiceProvider.debugMode is non-zero, the loop
            // stops after the first row.
            while (rs.next()) {
                addAccount(rs, accounts);
                if (debugMode != 0) break;
            }

            // The array is set only when the whole query succeeds; on an exception setAccounts is
            // never called.
            event.setAccounts(accounts.toArray(new Account[accounts.size()]));
        } catch (Throwable t) {
            logError(t);
        } finally {
            DBTools.close(rs, ps, connection);
        }
    }

    @Override
    public synchronized void handle(AccountEvent event) {
        Connection connection = null;

        try {
            connection = getConnection();
            // Auto-commit is off so that saveAccount's delete and insert commit together;
            // otherwise a failure between them would leave the login with no row.
            connection.setAutoCommit(false);
            Account rawAccount = event.getAccount();
            Account existingAccount = findAccount(rawAccount.getLogin(), connection);
            saveAccount(rawAccount, connection);
            connection.commit();
            event.setHandled();

            new AccountUpdatedEvent(context, rawAccount, existingAccount).fire();
        } catch (Throwable t) {
            rollbackAndLog(connection, t);
        } finally {
            DBTools.close(connection);
        }
    }

    @Override
    public synchronized void handleServer(StringEvent event) {
        Connection connection = null;

        try {
            connection = getConnection();
            connection.setAutoCommit(false);

            Account account = findAccount(event.getValue(), connection);
            if (account != null) removeAccount(event.getValue(), connection);

            connection.commit();
            event.setHandled();
            new AccountDeletedEvent(context, account).fire();
        } catch (Throwable t) {
            rollbackAndLog(connection, t);
        } finally {
            DBTools.close(connection);
        }
    }

    @Override
    public synchronized boolean handleFilterRequest(GroupRequest request, EventContext context) throws Request.RequestException {
        String groupId = request.getName();
        if (groupId == null) return true;

        Connection connection = null;
        try {
            connection = getConnection();
            Group group = findGroup(request.getName(), connection);
            if (group != null) request.setGroup(group);
            return true;
        } catch (Throwable t) {
            logError(t);
            throw new Request.RequestException(request, messages[4]);
        } finally {
            DBTools.close(connection);
        }
    }

    @Override
    public synchronized void onEvent(GroupsEvent event) {
        int debugMode = DbStoreServiceProvider.debugMode;

        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            connection = getConnection();
            ps = connection.prepareStatement(selectAllGroupsSql);
            rs = ps.executeQuery();
            List<Group> groups = CollectionTools.newLinkedList();

            // As in handleStatus, undecodable rows are logged and skipped, and a non-zero
            // debugMode stops the loop after the first row.
            while (rs.next()) {
                addGroup(rs, groups);
                if (debugMode != 0) break;
            }

            event.setGroups(groups.toArray(new Group[groups.size()]));
        } catch (Throwable t) {
            logError(t);
        } finally {
            DBTools.close(rs, ps, connection);
        }
    }

    @Override
    public synchronized void handle(GroupEvent event) {
        Connection connection = null;
        PreparedStatement ps = null;
        Group group = event.getGroup();

        try {
            connection = getConnection();
            connection.setAutoCommit(false);

            Group existing = findGroup(group.getName(), connection);
            if (existing != null) {
                ps = connection.prepareStatement(updateGroupSql);
                InputStream input = serializeGroup(group);
                // available() on a ByteArrayInputStream returns every remaining byte, so it gives
                // the exact blob length here.
                ps.setBinaryStream(1, input, input.available());
                ps.setString(2, group.getName());
                ps.executeUpdate();
            } else {
                ps = connection.prepareStatement(insertGroupSql);
                ps.setString(1, group.getName());
                InputStream input = serializeGroup(group);
                ps.setBinaryStream(2, input, input.available());
                ps.executeUpdate();
            }

            connection.commit();
            event.setHandled();

            new GroupUpdatedEvent(context, group).fire();
        } catch (Throwable t) {
            rollbackAndLog(connection, t);
        } finally {
            // This method has no result set, so null is passed in that position; the statement and
            // the connection are closed.
            DBTools.close(null, ps, connection);
        }
    }

    @Override
    public synchronized void handle(MessageEvent event) {
        Connection connection = null;

        try {
            connection = getConnection();
            connection.setAutoCommit(false);

            Group group = findGroup(event.getMessage(), connection);
            if (group != null) removeGroup(event.getMessage(), connection);

            connection.commit();
            event.setHandled();
            new GroupDeletedEvent(context, group).fire();
        } catch (Throwable t) {
            rollbackAndLog(connection, t);
        } finally {
            DBTools.close(connection);
        }
    }

    @Override
    public synchronized void handle(UserLoginEvent event) {
        // Only successful logins are recorded. The account's last-login date is set to now and the
        // account is rewritten through saveAccount; an unknown user returns early, and finally
        // still closes the connection. Failures are only logged.
        if (!event.isSuccess()) return;

        Connection connection = null;
        try {
            connection = getConnection();
            connection.setAutoCommit(false);

            Account account = findAccount(event.getUsername(), connection);
            if (account == null) return;

            account.setLastLoginDate(new Date());
            saveAccount(account, connection);
            connection.commit();
        } catch (Throwable t) {
            logError(t);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * Runs the count query and lets any exception reach the caller, so it can be used to probe the
     * data source. Unlike the handlers, it logs nothing.
     */
    public void testConnection() throws Exception {
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            connection = getConnection();
            ps = connection.prepareStatement(countAccountsSql);
            rs = ps.executeQuery();
            rs.next();
        } finally {
            DBTools.close(rs, ps, connection);
        }
    }

    @Override
    public String toString() {
        // messages[12] supplies the prefix, and the data source's own toString fills the body.
        return messages[12] + dataSource + '}';
    }

    /**
     * attach is used for the two request types, whose handlers return a boolean and may throw
     * RequestException; bind is used for the plain events. unbindEvents must undo the same set.
     */
    protected void bindEvents() {
        int debugMode = DbStoreServiceProvider.debugMode;

        context.attach(this, AccountRequest3.class);
        context.bind(CountEvent.class, this);
        context.bind(AccountsEvent.class, this);
        context.bind(AccountEvent.class, this);
        context.bind(StringEvent.class, this);

        context.attach(this, GroupRequest.class);
        context.bind(GroupsEvent.class, this);
        context.bind(GroupEvent.class, this);
        context.bind(MessageEvent.class, this);

        context.bind(UserLoginEvent.class, this);

        // When the shared AbstractEvent.flipped flag is set, the static
        // DbStoreServiceProvider.debugMode is incremented, which makes the list loops here stop
        // after one row.
        if (AbstractEvent.flipped) {
            debugMode++;
            DbStoreServiceProvider.debugMode = debugMode;
        }
    }

    protected void unbindEvents() {
        int debugMode = DbStoreServiceProvider.debugMode;

        context.detach(this, AccountRequest3.class);
        context.unbind(CountEvent.class, this);
        context.unbind(AccountsEvent.class, this);
        context.unbind(AccountEvent.class, this);
        context.unbind(StringEvent.class, this);

        context.detach(this, GroupRequest.class);
        context.unbind(GroupsEvent.class, this);
        context.unbind(GroupEvent.class, this);
        context.unbind(MessageEvent.class, this);

        context.unbind(UserLoginEvent.class, this);

        // A non-zero debugMode makes unbinding invert the shared flipped flag.
        if (debugMode != 0) AbstractEvent.flipped = !AbstractEvent.flipped;
    }

    @Override
    protected void actualStart() throws Exception {
        logStarting();
        bindEvents();
    }

    @Override
    protected void actualStop() {
        unbindEvents();
        logStopping();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    /**
     * Locking on the data source makes all threads in this store take connections one at a time. A
     * first SQLException is logged and the call is retried once; an exception from the retry goes
     * to the caller.
     */
    private Connection getConnection() throws SQLException {
        // On failure, log and retry once
        synchronized (dataSource) {
            try {
                return dataSource.getConnection();
            } catch (SQLException e) {
                logException(e);
                return dataSource.getConnection();
            }
        }
    }

    /**
     * After rs.next(), getRow() returns 0 when there is no current row, so a missing login yields
     * null instead of a read error. Only the statement and the result set are closed; the caller
     * owns the connection.
     */
    private Account findAccount(String id, Connection connection) throws SQLException, IOException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(selectAccountSql);
            ps.setString(1, id);
            rs = ps.executeQuery();
            rs.next();
            return rs.getRow() != 0 ? readAccount(rs.getBinaryStream(messages[0])) : null;
        } finally {
            DBTools.close(rs, ps, (Connection) null);
        }
    }

    /**
     * Same lookup as findAccount, for groups, reading the blob column named by messages[0].
     */
    private Group findGroup(String id, Connection connection) throws SQLException, IOException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = connection.prepareStatement(selectGroupSql);
            ps.setString(1, id);
            rs = ps.executeQuery();
            rs.next();

            return rs.getRow() != 0 ? readGroup(rs.getBinaryStream(messages[0])) : null;
        } finally {
            DBTools.close(rs, ps, (Connection) null);
        }
    }

    private Account readAccount(InputStream input) throws IOException {
        return new XMLDataReader<Account>().read(input);
    }

    /**
     * The account is written to memory first so its full byte length is known before the stream is
     * bound to the statement.
     */
    private InputStream serializeAccount(Account account) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        new XMLDataWriter<Account>().write(account, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    private Group readGroup(InputStream input) throws IOException {
        return new XMLDataReader<Group>().read(input);
    }

    private InputStream serializeGroup(Group group) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        new XMLDataWriter<Group>().write(group, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * Deleting a login that has no row raises no error, which lets saveAccount call this for new
     * accounts too.
     */
    private void removeAccount(String login, Connection connection) throws SQLException {
        PreparedStatement ps = null;

        try {
            ps = connection.prepareStatement(deleteAccountSql);
            ps.setString(1, login);
            ps.executeUpdate();
        } finally {
            DBTools.close(ps);
        }
    }

    /**
     * Saving is delete then insert, so it works for new and existing logins alike. It must run
     * inside the caller's transaction, or a failed insert would leave the account deleted.
     */
    private void saveAccount(Account account, Connection connection) throws IOException, SQLException {
        PreparedStatement ps = null;
        try {
            removeAccount(account.getLogin(), connection);
            ps = connection.prepareStatement(insertAccountSql);
            ps.setString(1, account.getLogin());
            InputStream input = serializeAccount(account);
            ps.setBinaryStream(2, input, input.available());
            ps.executeUpdate();
        } finally {
            DBTools.close(ps);
        }
    }

    /**
     * Membership is cleared before the group row is deleted, and both steps use the caller's
     * connection.
     */
    private void removeGroup(String groupId, Connection connection) throws SQLException, IOException {
        removeGroupMembership(groupId, connection);
        PreparedStatement ps = null;

        try {
            ps = connection.prepareStatement(deleteGroupSql);
            ps.setString(1, groupId);
            ps.executeUpdate();
        } finally {
            DBTools.close(ps);
        }
    }

    /**
     * Loads every account through handleStatus, which opens its own connection, so that read runs
     * outside the caller's transaction. Each account in the group is rewritten on the caller's
     * connection. The nested handleStatus call works because synchronized locks are reentrant on
     * the same instance.
     */
    private void removeGroupMembership(String groupId, Connection connection) throws SQLException, IOException {
        int debugMode = DbStoreServiceProvider.debugMode;

        AccountsEvent accountsEvent = new AccountsEvent(context);
        handleStatus(accountsEvent);

        Account[] accounts = accountsEvent.getAccounts();
        for (Account account : accounts) {
            if (account.isMemberOfGroup(groupId)) {
                account.removeGroup(groupId);
                saveAccount(account, connection);
            }
            if (debugMode != 0) break;
        }
    }

    /**
     * Decode failures are caught per row and logged with the row's login, so the caller's loop
     * goes on with the next row.
     */
    private void addAccount(ResultSet rs, List<Account> accounts) throws IOException, SQLException {
        try {
            accounts.add(readAccount(rs.getBinaryStream(messages[0])));
        } catch (Exception e) {
            logAccountRowError(rs, e);
        }
    }

    private void addGroup(ResultSet rs, List<Group> groups) throws IOException, SQLException {
        try {
            groups.add(readGroup(rs.getBinaryStream(messages[0])));
        } catch (Exception e) {
            logGroupRowError(rs, e);
        }
    }

    /**
     * The rollback comes before logging, so the connection's changes are undone even if logging is
     * slow.
     */
    private void rollbackAndLog(Connection connection, Throwable t) {
        DBTools.rollback(connection);
        logError(t);
    }

    private void logCreated() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, messages[9]);
    }

    private void logStarting() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, String.format(messages[14], context.getName()));
        if (logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, toString());
    }

    private void logStopping() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, String.format(messages[13], context.getName()));
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, messages[11]);
    }

    /**
     * Tries to name the failing login. If reading that column also fails, a generic message is
     * logged instead, still attached to the original cause t rather than the new exception.
     */
    private void logAccountRowError(ResultSet rs, Throwable t) {
        if (!logger.isLoggable(Level.WARNING)) return;
        try {
            String login = rs.getString(messages[2]);
            logger.log(Level.WARNING, String.format(messages[1], login), t);
        } catch (Exception e) {
            logger.log(Level.WARNING, messages[3], t);
        }
    }

    /**
     * Same fallback as logAccountRowError, using the group-name column label from messages[5].
     */
    private void logGroupRowError(ResultSet rs, Throwable t) {
        if (!logger.isLoggable(Level.WARNING)) return;
        try {
            String groupName = rs.getString(messages[5]);
            logger.log(Level.WARNING, String.format(messages[6], groupName), t);
        } catch (Exception e) {
            logger.log(Level.WARNING, messages[7], t);
        }
    }

    private void logError(Throwable t) {
        if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, messages[10], t);
    }

    /**
     * Used only for the first failed attempt in getConnection, with messages[8]; other failures go
     * through logError with messages[10].
     */
    private void logException(Exception e) {
        if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, messages[8], e);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // single-character strings get an extra mask
        if (chars.length < 2) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by its index modulo 5, so indexes 0, 5, 10 and
     * so on share one key; the result is interned.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Also serves as the lock in getConnection.
     */
    private final DataSource dataSource;
    private final Logger logger;

    private static final String selectAccountSql;
    private static final String countAccountsSql;
    private static final String selectAllAccountsSql;
    private static final String insertAccountSql;
    private static final String deleteAccountSql;

    private static final String selectGroupSql;
    private static final String selectAllGroupsSql;
    private static final String insertGroupSql;
    private static final String updateGroupSql;
    private static final String deleteGroupSql;

    private static final String[] messages;

}
