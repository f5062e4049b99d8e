/*
 * Authenticates a login against accounts reached through the shared event context, either through
 * a direct authenticate call or as a RequestFilter that answers AccountGroupRequest events. Both
 * paths fetch the account by posting an AccountRequest3 and then check the password, expiry and
 * enabled flag. On success the filter path goes on to post an AccountCredentialsRequest, verify
 * the client address, and store the account and its resolved groups on the request. actualStart
 * attaches the filter to the context and actualStop detaches it. Log and error texts come from a
 * static table that the decode helpers build when the class is initialised.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.inet.AccountGroupRequest;
import com.elrorio.inet.RequestFilter;
import com.elrorio.inet.InetRequestException;
import com.elrorio.inet.mft.AccountDisabledException;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.GroupNotFoundException;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.AccountCredentialsRequest;
import com.elrorio.inet.mft.subsystems.AccountCreationException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.IPAccessVerifier;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.net.InetAddress;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountAuthenticationService extends AbstractService<EventContext> implements AuthenticationService, RequestFilter {

    /**
     * Named from the decoded table; each log helper first checks isLoggable, so a disabled level
     * skips the formatting work.
     */
    private final Logger logger;

    public AccountAuthenticationService() {
        // strings is static, so class initialisation has already filled it before this constructor
        // reads index 4.
        logger = Logger.getLogger(strings[4]);
        logInit();
    }

    @Override
    public void authenticate(Credentials credentials) throws AuthenticationException {
        try {
            // The context comes from AbstractService; getAccount may return null for an unknown
            // login, which the next check handles.
            Account account = context.post(new AccountRequest3(credentials.getLogin())).getAccount();
            // resolving fails for an unknown client host
            InetAddress clientIp = StringTools.isValidString(credentials.getClientIp()) ? InetAddress.getByName(credentials.getClientIp()) : null;
            // A missing account and a wrong password both end in InvalidCredentialsException
            // below, so the caller cannot tell them apart. Expiry is checked before the enabled
            // flag, so an account that is both expired and disabled reports strings[7].
            if (account != null && account.password().equals(credentials.getPassword().toCharArray())) {
                if (account.isExpired()) {
                    throw new AuthenticationException(strings[7]);
                }
                if (!account.isEnabled()) {
                    throw new AuthenticationException(strings[9]);
                }
                // With no client IP supplied the address check is skipped; a failure from
                // verifyAddress is wrapped by the generic handler below.
                if (clientIp != null) {
                    account.verifyAddress(clientIp);
                }
                return;
            }
            throw new InvalidCredentialsException();
        } catch (AuthenticationException e) {
            // AuthenticationExceptions raised above are rethrown unchanged so the generic handler
            // does not wrap them a second time.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as an unresolvable client host or a failed context post,
            // becomes an AuthenticationException carrying the original as its cause.
            throw new AuthenticationException(e);
        }
    }

    @Override
    public boolean processRequest(AccountGroupRequest request, EventContext context) throws Request.RequestException {
        try {
            String login = request.getName();
            String password = request.getDisplayName();
            String address = request.getPath();
            Account account = this.context.post(new AccountRequest3(login)).getAccount();

            // The account is checked before anything is posted, so no AccountCredentialsRequest
            // goes out for a bad or inactive account. The address is verified after that post, so
            // the post still happens when the address is then rejected.
            checkAccount(account, password);
            postAccountEvent(account, password);
            verifyClientAddress(account, address);
            request.setAccountAndGroups(account, resolveGroups(account));

            return true;
        } catch (AccountDisabledException e) {
            throw new Request.RequestException(request, strings[2]);
        } catch (GroupNotFoundException e) {
            throw new Request.RequestException(request, strings[3]);
        } catch (AccountCreationException e) {
            // Specific exception types map to fixed messages. checkAccount's plain Exceptions
            // reach the final catch, so their own texts become the request error.
            throw new Request.RequestException(request, strings[1]);
        } catch (IPAccessVerifier.AccessDeniedException e) {
            // An address rejection keeps the verifier's own message and is reported as the more
            // specific InetRequestException.
            throw new InetRequestException(request, e.getMessage());
        } catch (Exception e) {
            throw new Request.RequestException(request, e.getMessage());
        }
    }

    @Override
    public String toString() {
        return strings[11];
    }

    @Override
    protected void actualStart() throws Exception {
        logStart();
        // Attaching last means no request can arrive before the start message is logged.
        attachListener();
    }

    @Override
    protected void actualStop() {
        // Detaching first stops new requests from arriving while the stop message is logged.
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
     * Makes the same checks as authenticate but throws plain Exceptions, which processRequest
     * reports through its generic catch.
     */
    private void checkAccount(Account account, String password) throws Exception {
        if (account == null || !account.password().equals(password.toCharArray())) {
            throw new Exception(strings[8]);
        }
        if (account.isExpired()) {
            throw new Exception(strings[7]);
        }
        if (!account.isEnabled()) {
            throw new Exception(strings[9]);
        }
    }

    private void postAccountEvent(Account account, String password) throws Request.RequestException {
        context.post(new AccountCredentialsRequest(account, password));
    }

    /**
     * Unlike authenticate, this path always resolves and verifies the address.
     */
    private void verifyClientAddress(Account account, String address) throws Exception {
        account.verifyAddress(InetAddress.getByName(address));
    }

    /**
     * Group names with no matching group are skipped silently. The result keeps the account's
     * group order and is empty when the account has no groups.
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
            logger.log(Level.INFO, strings[5]);
        }
    }

    private void logStart() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[10], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStop() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[0], context.getName()));
        }
    }

    private void logDispose() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[6]);
        }
    }

    /**
     * For a one-character string, the single char is XORed with 0x32 before decode applies its own
     * key; longer strings pass through as their plain char arrays.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    // XORs each char with a key cycling over five values
    private static String decode(char[] chars) {
        // The array is changed in place. For example, indices 0 and 5 both use key 117 and index 7
        // uses key 121 (7 % 5 = 2). Interning makes equal entries share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built once, in index order, during class initialisation; the indices are referred to
     * throughout the class.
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
    };
}
