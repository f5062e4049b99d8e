/*
 * Hands the credential check to a delegate object, which may implement Authentication (a boolean
 * perform call) or AuthenticationService. Any other delegate type fails every login with an
 * AuthenticationException. As a RequestFilter for AccountGroupRequest events it authenticates
 * through the delegate, then finds the account or creates it from the realm template. It then
 * checks that the account is active, posts the credentials, verifies the client address and stores
 * the account and its groups on the request. actualStart attaches the filter to the event context
 * and actualStop detaches it; texts come from a static decoded table.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.inet.AccountGroupRequest;
import com.elrorio.inet.RequestFilter;
import com.elrorio.inet.mft.authentication.Authentication;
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
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.net.InetAddress;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DelegatingAuthenticationService extends AbstractService<EventContext> implements AuthenticationService, RequestFilter {

    /**
     * Typed as Object and checked on each authenticate call, so an unsupported type shows up only
     * when the first login is tried.
     */
    private final Object delegate;
    /**
     * May be null, which turns off account creation; otherwise it names the template used for new
     * accounts.
     */
    private final String realm;
    private final Logger logger;

    public DelegatingAuthenticationService(Object delegate, String realm) {
        // A null delegate is rejected here, so authenticate can call getClass on it without a null
        // check.
        Assert.notNull(delegate);
        this.delegate = delegate;
        this.realm = realm;
        logger = Logger.getLogger(strings[10]);
        logInit();
    }

    public void authenticate(Credentials credentials) throws AuthenticationException {
        // Authentication is tested first, so a delegate that implements both interfaces is called
        // through perform.
        if (delegate instanceof Authentication) {
            // Only the login and password reach perform; the address and context name in the
            // Credentials are not used on this branch.
            if (!((Authentication) delegate).perform(credentials.getLogin(), credentials.getPassword())) {
                throw new InvalidCredentialsException();
            }
        } else if (delegate instanceof AuthenticationService) {
            ((AuthenticationService) delegate).authenticate(credentials);
        } else {
            // The message ends with the delegate's class name, so the unsupported type can be
            // identified.
            throw new AuthenticationException(strings[0] + delegate.getClass().getName());
        }
    }

    @Override
    public boolean processRequest(AccountGroupRequest request, EventContext context) throws Request.RequestException {
        try {
            String login = request.getName();
            String password = request.getDisplayName();
            String address = request.getPath();

            // The delegate check runs before any account lookup, so a rejected login never
            // triggers account creation.
            authenticate(new Credentials(login, password, address, this.context.getName()));
            
            // Creation needs both a recursive request and a non-null realm; with either missing,
            // an unknown login fails inside findOrCreateAccount.
            Account account = findOrCreateAccount(login, password, request.isRecursive() && realm != null);
            checkAccountActive(account);
            postAccountEvent(account, password);
            // The address is always resolved here; an unresolvable host reaches the generic catch,
            // which logs it.
            account.verifyAddress(InetAddress.getByName(address));
            request.setAccountAndGroups(account, resolveGroups(account));

            return true;
        } catch (AuthenticationException e) {
            // Known failure types map to fixed messages without logging; AuthenticationExceptions
            // from the delegate end up here.
            throw new Request.RequestException(request, strings[2]);
        } catch (AccountDisabledException e) {
            throw new Request.RequestException(request, strings[4]);
        } catch (GroupNotFoundException e) {
            throw new Request.RequestException(request, strings[3]);
        } catch (AccountCreationException e) {
            throw new Request.RequestException(request, strings[1]);
        } catch (Exception e) {
            // Only exception types not listed above are logged, with stack trace, before their
            // message is passed on.
            logFailure(e);
            throw new Request.RequestException(request, e.getMessage());
        }
    }

    @Override
    public String toString() {
        // Includes the delegate's own toString and the quoted realm; logStart writes this at
        // CONFIG level.
        return strings[9] + delegate + strings[8] + realm + '\'' + strings[7] + super.toString();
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
     * Returns an existing account even when create is true; when create is false a missing login
     * fails with the login formatted into strings[12].
     */
    private Account findOrCreateAccount(String login, String password, boolean create) throws Exception {
        Account account = context.post(new AccountRequest3(login)).getAccount();
        if (account != null) {
            return account;
        }
        
        if (!create) {
            throw new Exception(String.format(strings[12], login));
        }

        // The realm template builds the account from the login, the password and a replace chain
        // made from the context name and the login.
        account = context
                .post(new AccountTemplateRequest2(realm)).getTemplate()
                .createAccount(login, password, ReplacerFactory.replaceChain(context.getName(), login));
        // The AccountEvent is dispatched before the account is checked, so listeners learn of
        // every account created, even one that fails the active check next.
        new AccountEvent(context, account).dispatch();

        return account;
    }
    
    /**
     * Disabled and expired accounts share one message, strings[14], and are reported through the
     * generic catch.
     */
    private void checkAccountActive(Account account) throws Exception {
        if (!account.isEnabled() || account.isExpired()) {
            throw new Exception(strings[14]);
        }
    }

    private void postAccountEvent(Account account, String password) throws Request.RequestException {
        context.post(new AccountCredentialsRequest(account, password));
    }

    /**
     * Group names that resolve to null are left out; the list keeps the order of
     * account.getGroups().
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

    private void logInit() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[15]);
        }
    }

    private void logStart() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[11], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStop() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[5], context.getName()));
        }
    }

    private void logDispose() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[13]);
        }
    }

    /**
     * Passes the exception itself, so the logger records the stack trace at WARNING.
     */
    private void logFailure(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[6], e);
        }
    }

    /**
     * For a one-character string the char is XORed with 0x35 before decode runs; longer strings
     * are left as they are.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x35;
        }
        return chars;
    }

    // XORs each char with a key cycling over five values
    private static String decode(char[] chars) {
        // For example, indices 3 and 8 both use key 41, and index 10 starts the cycle again with
        // 127. Each char is overwritten in place, and the interned result lets equal entries share
        // one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Sixteen entries, built in index order once during class initialisation.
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
        decode(prepareChars("")),// 15
    };
}
