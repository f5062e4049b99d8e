/*
 * Authenticates a login by opening a database connection with the user's own login and password. A
 * connection that opens is closed at once and taken as success, and any failure becomes
 * InvalidCredentialsException. As a RequestFilter for AccountGroupRequest events it then looks up
 * the local account, creating it from the domainName template when the request is recursive. It
 * then checks that the account is active, posts the credentials, verifies the client address and
 * stores the account and its groups on the request. actualStart attaches the filter to the context
 * and actualStop detaches it, and messages come from a static decoded table.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.inet.AccountGroupRequest;
import com.elrorio.inet.RequestFilter;
import com.elrorio.inet.mft.AccountDisabledException;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.AccountTemplateRequest2;
import com.elrorio.inet.mft.GroupNotFoundException;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.subsystems.AccountCreationException;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.AccountCredentialsRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.DBTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.net.InetAddress;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DatabaseAuthenticationService extends AbstractService<EventContext> implements AuthenticationService, RequestFilter {

    /**
     * Passed to DBTools.getConnection on every authentication, together with the user's login and
     * password.
     */
    private final String databaseUrl;
    /**
     * May be null, which turns off account creation in processRequest; otherwise it names the
     * template requested for new accounts.
     */
    private final String domainName;
    private final Logger logger;

    public DatabaseAuthenticationService(String databaseUrl, String domainName) {
        Assert.isValidString(databaseUrl);
        this.databaseUrl = databaseUrl;
        this.domainName = domainName;
        // The static table is filled before the constructor runs, so index 7 is available here.
        logger = Logger.getLogger(strings[7]);
        logInit();
    }

    @Override
    public void authenticate(Credentials credentials) throws AuthenticationException {
        try {
            // The connection serves only as proof that the login works; a failure in close counts
            // as a failed login too.
            DBTools.getConnection(databaseUrl, credentials.getLogin(), credentials.getPassword()).close();
        } catch (Exception e) {
            // Every failure, including an unreachable database, is reported in the same way as a
            // wrong password.
            throw new InvalidCredentialsException();
        }
    }

    @Override
    public boolean processRequest(AccountGroupRequest request, EventContext context) throws Request.RequestException {
        try {
            String login = request.getName();
            String password = request.getDisplayName();
            String address = request.getPath();
            
            // Authentication comes before any account lookup, so a login the database rejects
            // never reaches account creation.
            authenticate(new Credentials(login, password, address, this.context.getName()));
            
            // An account is created only when the request is recursive and domainName is set; for
            // example, a recursive request with a null domainName gets the strings[9] error for a
            // missing account.
            Account account = findOrCreateAccount(login, password, request.isRecursive() && domainName != null);
            // A disabled account and an expired one give the same message here.
            checkAccountActive(account);
            postAccountEvent(account, password);
            // Unlike the optional check in AccountAuthenticationService.authenticate, the client
            // address is always resolved and verified here.
            account.verifyAddress(InetAddress.getByName(address));
            request.setAccountAndGroups(account, resolveGroups(account));

            return true;
        } catch (AuthenticationException e) {
            // Each known failure type maps to its own fixed message and is not logged.
            throw new Request.RequestException(request, strings[13]);
        } catch (AccountDisabledException e) {
            throw new Request.RequestException(request, strings[12]);
        } catch (GroupNotFoundException e) {
            throw new Request.RequestException(request, strings[14]);
        } catch (AccountCreationException e) {
            throw new Request.RequestException(request, strings[11]);
        } catch (Exception e) {
            // Only failures of an unlisted type are logged at WARNING, stack trace included,
            // before their message is passed on.
            logFailure(e);
            throw new Request.RequestException(request, e.getMessage());
        }
    }

    @Override
    public String toString() {
        // Puts databaseUrl and domainName between quote characters; logStart writes this text at
        // CONFIG level.
        return strings[4] + databaseUrl + '\'' + strings[5] + domainName + '\'' + strings[6] + super.toString();
    }

    @Override
    protected void actualStart() throws Exception {
        logStart();
        attachListener();
    }

    @Override
    protected void actualStop() {
        detachListener();
        logStop();
    }

    @Override
    protected void actualDispose() {
        logDispose();
    }

    protected void attachListener() {
        context.attach(this, AccountGroupRequest.class);
    }

    protected void detachListener() {
        context.detach(this, AccountGroupRequest.class);
    }
    
    /**
     * Throws a plain Exception, which reaches processRequest's generic catch and is logged there.
     */
    private void checkAccountActive(Account account) throws Exception {
        if (!account.isEnabled() || account.isExpired()) {
            throw new Exception(strings[2]);
        }
    }

    private void postAccountEvent(Account account, String password) throws Request.RequestException {
        context.post(new AccountCredentialsRequest(account, password));
    }

    /**
     * Group names that resolve to null are skipped; an account with no groups gets an empty list.
     */
    private Collection<Group> resolveGroups(Account account) throws Request.RequestException {
        Collection<Group> groups = CollectionTools.newLinkedList();
        for (String group : account.getGroups()) {
            Group g = context.post(new GroupRequest(group)).getGroup();
            if (null != g) {
                groups.add(g);
            }
        }
        return groups;
    }

    /**
     * An existing account is returned even when create is true. When it is false, a missing login
     * fails with its name formatted into strings[9]; for "alice", that is
     * String.format(strings[9], "alice").
     */
    private Account findOrCreateAccount(String login, String password, boolean create) throws Exception {
        Account account = context.post(new AccountRequest3(login)).getAccount();
        if (account != null) {
            return account;
        }

        if (!create) {
            throw new Exception(String.format(strings[9], login));
        }

        // The template for domainName builds the account from the login, the password and a
        // replace chain made from the context name and the login.
        account = context
                .post(new AccountTemplateRequest2(domainName)).getTemplate()
                .createAccount(login, password, ReplacerFactory.replaceChain(context.getName(), login));
        // Dispatching after creation tells other context listeners about the new account before it
        // is checked and used.
        new AccountEvent(context, account).dispatch();

        return account;
    }

    private void logInit() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[8]);
        }
    }

    private void logStart() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[1], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStop() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[3], context.getName()));
        }
    }

    private void logDispose() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[10]);
        }
    }
    
    /**
     * Passes the exception to the logger so the stack trace is recorded at WARNING.
     */
    private void logFailure(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[0], e);
        }
    }

    /**
     * For a one-character string the char is XORed with 8 before decode runs; longer strings are
     * not changed here.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 8;
        }
        return chars;
    }

    // XORs each char with a key cycling over five values
    private static String decode(char[] chars) {
        // Keys repeat every five positions, so index 6 uses 43 and index 9 uses 8. The array is
        // overwritten in place and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    /**
     * Fifteen entries, filled in index order when the class is initialised.
     */
    private static final String[] strings = {
        decode(prepareChars("")),// 0
        decode(prepareChars("")),// 1
        decode(prepareChars("")),// 2
        decode(prepareChars("")),// 3
        decode(prepareChars("")),// 4
        decode(prepareChars("")),// 5
        decode(prepareChars("")),// 6
        decode(prepareChars("")),// 7
        decode(prepareChars("")),// 8
        decode(prepareChars("")),// 9
        decode(prepareChars("")),// 10
        decode(prepareChars("")),// 11
        decode(prepareChars("")),// 12
        decode(prepareChars("")),// 13
        decode(prepareChars("")),// 14
    };
}
