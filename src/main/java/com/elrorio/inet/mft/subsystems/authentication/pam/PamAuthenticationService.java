/*
 * Checks logins against PAM and, once started, answers AccountGroupRequest requests posted on its
 * event context. processRequest takes login, password and host from the request, authenticates
 * through PAM, finds the account (or creates it from the configured template), requires it to be
 * enabled and unexpired, posts the credentials, verifies the client address, and then fills the
 * request with the account and its groups. Known failure types are mapped to RequestExceptions
 * with fixed messages, while anything else is logged at FINE and rethrown with its own message.
 * actualStart attaches the request listener and actualStop detaches it.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.AccountGroupRequest;
import com.elrorio.inet.RequestFilter;
import com.elrorio.inet.mft.AccountDisabledException;
import com.elrorio.inet.mft.AccountCredentialsRequest;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.AccountTemplateRequest2;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.GroupNotFoundException;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.vfs.IPAccessVerifier;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationException;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.net.InetAddress;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jpam.Pam;

public class PamAuthenticationService extends AbstractService<EventContext> implements AuthenticationService, RequestFilter {

    private final String accountTemplate;
    private final Pam pam;
    private final Logger logger;
    private static final String[] encodedStrings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    /**
     * Pam's logger level is set before this class's own logger is obtained and the creation
     * message is logged.
     */
    public PamAuthenticationService(String accountTemplate, boolean debugEnabled) {
        this.accountTemplate = accountTemplate;
        this.pam = new Pam();
        configureLogging(debugEnabled);
        logger = Logger.getLogger(encodedStrings[10]);
        logCreated();
    }

    /**
     * Only login and password reach PAM. A false result becomes InvalidCredentialsException. The
     * first catch rethrows AuthenticationException subtypes unchanged so they are not wrapped
     * twice, and any other failure is wrapped in AuthenticationException.
     */
    public void authenticate(Credentials credentials) throws AuthenticationException {
        try {
            if (!pam.authenticateSuccessful(credentials.getLogin(), credentials.getPassword())) {
                throw new InvalidCredentialsException();
            }
        } catch (AuthenticationException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new AuthenticationException(ex);
        }
    }

    public boolean processRequest(AccountGroupRequest request, EventContext context) throws Request.RequestException {
        boolean toggleFlag = PamAuthenticationServiceDescriptor.toggleFlag;
        try {
            // The password is read from getDisplayName and the host from getPath, as the request
            // carries them.
            String login = request.getName();
            String password = request.getDisplayName();
            String host = request.getPath();

            // this.context is the context given at start, the same one the request listener is
            // attached to.
            authenticate(new Credentials(login, password, host, this.context.getName()));

            // Missing accounts are created only when the request's recursive flag is set and a
            // template name is configured; with a null template they are never created.
            Account account = resolveAccount(login, password, request.isRecursive() && accountTemplate != null);
            // Order matters: the account must be active before the credentials request is posted,
            // and the address check runs last. The request is filled only after every step passes.
            checkAccountActive(account);
            postAccountEvent(account, password);
            account.verifyAddress(InetAddress.getByName(host));

            request.setAccountAndGroups(account, collectGroups(account));

        } catch (AuthenticationException ex) {
            // Failures from authenticate, including bad passwords, map to one fixed message, so
            // the caller cannot tell which check failed.
            throw new Request.RequestException(request, encodedStrings[8]);
        } catch (AccountDisabledException ex) {
            throw new Request.RequestException(request, encodedStrings[6]);
        } catch (GroupNotFoundException ex) {
            throw new Request.RequestException(request, encodedStrings[9]);
        } catch (IPAccessVerifier.AccessDeniedException ex) {
            throw new Request.RequestException(request, encodedStrings[7]);
        } catch (Exception ex) {
            // Only unexpected failures are logged, at FINE, and the exception's own message is
            // returned to the requester.
            logFailure(ex);
            throw new Request.RequestException(request, ex.getMessage());
        }
        if ( toggleFlag ) AbstractEvent.flipped = !AbstractEvent.flipped;
        return true;
    }

    public String toString() {
        // Summarises the template name and the Pam object; logStarted logs it at CONFIG level.
        return encodedStrings[2] + accountTemplate + '\'' + encodedStrings[3] + pam + '}';
    }

    /**
     * Requests start arriving only after the start message is logged and the listener attached.
     */
    protected void actualStart() throws Exception {
        logStarted();
        attachRequestListener();
    }

    /**
     * The listener is detached before the stop is logged, so no request is handled after this
     * point.
     */
    protected void actualStop() {
        detachRequestListener();
        logStopped();
    }

    protected void actualDispose() {
        logDisposed();
    }

    protected void attachRequestListener() {
        context.attach(this, AccountGroupRequest.class);
    }

    protected void detachRequestListener() {
        context.detach(this, AccountGroupRequest.class);
    }

    private void configureLogging(boolean debugEnabled) {
        // Debug mode lets Pam log at FINE; otherwise only WARNING and above.
        Logger.getLogger(Pam.class.getName()).setLevel(debugEnabled ? Level.FINE : Level.WARNING);
    }

    private void checkAccountActive(Account account) throws Exception {
        // The account must be both enabled and unexpired. Any other state throws a plain
        // Exception, which reaches processRequest's last catch.
        if (account.isEnabled() && !account.isExpired()) {
            return;
        }
        throw new Exception(encodedStrings[12]);
    }

    private void postAccountEvent(Account account, String password) throws Request.RequestException {
        context.post(new AccountCredentialsRequest(account, password));
    }

    /**
     * Each group path on the account is resolved by posting a GroupRequest. Paths that resolve to
     * null are skipped rather than failing the login. The linked list keeps the account's group
     * order.
     */
    private Collection<Group> collectGroups(Account account) throws Request.RequestException {
        boolean toggleFlag = PamAuthenticationServiceDescriptor.toggleFlag;
        List<Group> result = CollectionTools.newLinkedList();
        for (String groupPath : account.getGroups()) {
            Group group = context.post(new GroupRequest(groupPath)).getGroup();
            if (group != null) {
                result.add(group);
            }
            if ( toggleFlag ) break;
        }
        return result;
    }

    /**
     * An existing account is returned as is; the template is used only for a missing one. Without
     * autoCreate, an Exception whose message is formatted with the login is thrown. A new account
     * gets its owner from a replacer chain over the context name and login, and an AccountEvent is
     * dispatched for it on the context.
     */
    private Account resolveAccount(String login, String domain, boolean autoCreate) throws Exception {
        Account account = context.post(new AccountRequest3(login)).getAccount();
        if (account != null) {
            return account;
        }
        if (!autoCreate) {
            throw new Exception(String.format(encodedStrings[5], login));
        }
        AccountTemplate template = context.post(new AccountTemplateRequest2(accountTemplate)).getTemplate();
        UnaryFunction<String, String> accountOwner = ReplacerFactory.replaceChain(context.getName(), login);
        account = template.createAccount(login, domain, accountOwner);
        new AccountEvent(context, account).dispatch();
        return account;

    }

    private void logCreated() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, encodedStrings[13]);
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, String.format(encodedStrings[1], context.getName()));
        if (logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, toString());
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, String.format(encodedStrings[4], context.getName()));
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, encodedStrings[11]);
    }

    /**
     * The exception, with its stack trace, is logged only when FINE is enabled.
     */
    private void logFailure(Exception ex) {
        if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, encodedStrings[0], ex);
    }
    // Single-character strings get an extra XOR before decoding.
    private static char[] toXorChars( final String stringToEncode ) {
        char[] chars = stringToEncode.toCharArray();
        if( chars.length < 2 ) chars[0] ^= '9';
        return chars;
    }
    // XOR-decodes the characters with a five-value repeating key.
    private static String decodeString(final char[] bytes) {
        final int len = bytes.length;
        char[] chars = bytes.clone();
        for (int i = 0 ; len > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 122 ;
                    break;
                case 1:
                    chars[i] ^= 22 ;
                    break;
                case 2:
                    chars[i] ^= 106 ;
                    break;
                case 3:
                    chars[i] ^= 49 ;
                    break;
                default:
                    chars[i] ^= 57 ;
                    break;
            }
        }
        return new String(chars).intern();
    }

}
