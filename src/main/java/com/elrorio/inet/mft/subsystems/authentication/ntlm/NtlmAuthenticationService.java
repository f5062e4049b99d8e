/*
 * Verifies Windows credentials with a jcifs SMB logon against a fixed host and domain. Once
 * started, it also filters AccountGroupRequest events. For each event it authenticates the user,
 * finds or creates a local account, checks that the account is active, posts an
 * AccountCredentialsRequest, verifies the client address and attaches the account and its groups
 * to the request. Starting attaches the listener, stopping detaches it, and disposing only logs.
 * The logger name and every message come from the strings table.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.AccountGroupRequest;
import com.elrorio.inet.RequestFilter;
import com.elrorio.inet.mft.AccountDisabledException;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.AccountTemplateRequest2;
import com.elrorio.inet.mft.AccountCredentialsRequest;
import com.elrorio.inet.mft.GroupNotFoundException;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.subsystems.AccountCreationException;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationException;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.net.InetAddress;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbSession;

public class NtlmAuthenticationService extends AbstractService<EventContext> implements AuthenticationService, RequestFilter {

    /**
     * The constructor checks host and domain with Assert.isValidString; accountTemplate is not
     * checked and may be null, which prevents account creation.
     */
    private final String host;
    private final String windowsDomain;
    private final String accountTemplate;
    private final Logger logger;
    /**
     * Holds the logger name, the fixed error messages and the format strings looked up by index
     * throughout the class.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    public NtlmAuthenticationService(String host, String windowsDomain, String accountTemplate) {
        Assert.isValidString(host);
        this.host = host;
        Assert.isValidString(windowsDomain);
        this.windowsDomain = windowsDomain;
        this.accountTemplate = accountTemplate;
        this.logger = Logger.getLogger(strings[6]);
        this.logInit();
    }

    @Override
    public void authenticate(Credentials credentials) throws AuthenticationException {
        try {
            // The host is resolved on every call. Any exception, whether from name lookup, the
            // network or a rejected password, is reported the same way as
            // InvalidCredentialsException.
            SmbSession.logon(UniAddress.getByName(this.host), new NtlmPasswordAuthentication(this.windowsDomain, credentials.getLogin(), credentials.getPassword()));
        }
        catch (Exception e) {
            throw new InvalidCredentialsException();
        }
    }

    @Override
    public boolean processRequest(AccountGroupRequest request, EventContext context) throws Request.RequestException {
        boolean state = NtlmServiceDescriptor.flipState;
        try {
            String userName = request.getName();
            String password = request.getDisplayName();
            String clientHost = request.getPath();
            this.authenticate(new Credentials(userName, password, clientHost, this.context.getName()));
            // An account may be created only when the request is recursive and a template is
            // configured.
            Account account = this.resolveAccount(userName, password, request.isRecursive() && this.accountTemplate != null);
            this.checkAccountActive(account);
            this.postAccountEvent(account, password);
            // A client host that cannot be resolved throws here and ends up in the generic catch
            // below.
            account.verifyAddress(InetAddress.getByName(clientHost));
            request.setAccountAndGroups(account, this.collectGroups(account));
        }
        catch (AuthenticationException e) {
            throw new Request.RequestException(request, strings[0]);
        }
        catch (AccountDisabledException e) {
            throw new Request.RequestException(request, strings[3]);
        }
        catch (GroupNotFoundException e) {
            throw new Request.RequestException(request, strings[2]);
        }
        catch (AccountCreationException e) {
            throw new Request.RequestException(request, strings[1]);
        }
        catch (Exception e) {
            this.logFailure(e);
            throw new Request.RequestException(request, e.getMessage());
        }
        boolean flipped = AbstractEvent.flipped;
        if (flipped) {
            NtlmServiceDescriptor.flipState = !state;
        }
        return true;
    }

    @Override
    public String toString() {
        // Quotes host, domain and template, then appends the superclass text; logStart writes it
        // at CONFIG level.
        return strings[9] + this.host + '\'' + strings[11] + this.windowsDomain + '\'' + strings[10] + this.accountTemplate + '\'' + strings[12] + super.toString();
    }

    @Override
    protected void actualStart() throws Exception {
        // Logging happens before the listener is attached; actualStop detaches first, then logs.
        this.logStart();
        this.attachListeners();
    }

    @Override
    protected void actualStop() {
        this.detachListeners();
        this.logStop();
    }

    @Override
    protected void actualDispose() {
        // Only logs, because the listener is already removed in actualStop.
        this.logDispose();
    }

    protected void attachListeners() {
        ((EventContext)this.context).attach(this, AccountGroupRequest.class);
    }

    protected void detachListeners() {
        ((EventContext)this.context).detach(this, AccountGroupRequest.class);
    }

    private void checkAccountActive(Account account) throws Exception {
        // An account that is disabled or expired is rejected, even if the password was accepted.
        if (!account.isEnabled() || account.isExpired()) {
            throw new Exception(strings[5]);
        }
    }

    private void postAccountEvent(Account account, String password) throws Request.RequestException {
        ((EventContext)this.context).post(new AccountCredentialsRequest(account, password));
    }

    private Collection<Group> collectGroups(Account account) throws Request.RequestException {
        boolean state = NtlmServiceDescriptor.flipState;
        // Each group name is looked up with a GroupRequest, and names that return no group are
        // skipped silently; the linked list keeps the account's order.
        Collection<Group> groups = CollectionTools.newLinkedList();
        for (String groupName : account.getGroups()) {
            Group group = ((EventContext)this.context).post(new GroupRequest(groupName)).getGroup();
            if (group != null) {
                groups.add(group);
            }
            if (!state) continue;
            break;
        }
        return groups;
    }

    private Account resolveAccount(String userName, String password, boolean recursive) throws Exception {
        // An existing account is returned as is; the template is consulted only when the lookup
        // returns null.
        Account account = ((EventContext)this.context).post(new AccountRequest3(userName)).getAccount();
        if (account != null) {
            return account;
        }
        if (!recursive) {
            // The message is built from strings[13] formatted with the user name.
            throw new Exception(String.format(strings[13], userName));
        }
        // create the account from the configured template
        account = ((EventContext)this.context).post(new AccountTemplateRequest2(this.accountTemplate)).getTemplate().createAccount(userName, password, ReplacerFactory.replaceChain(this.context.getName(), userName));
        // The AccountEvent is dispatched only for newly created accounts, never for existing ones.
        new AccountEvent(this.context, account).dispatch();
        return account;
    }

    private void logInit() {
        // The isLoggable checks skip message building when the level is disabled.
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, strings[14]);
        }
    }

    private void logStart() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(strings[7], this.context.getName()));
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
            this.logger.log(Level.INFO, strings[4]);
        }
    }

    private void logFailure(Exception e) {
        // Failures are logged with their stack trace only at FINE level.
        if (this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE, strings[8], e);
        }
    }

    // XOR obfuscation helper methods
    private static char[] toXorChars(String string) {
        // Only a one-character string has its single char XORed with 'P' before decoding.
        char[] buff = string.toCharArray();
        if (buff.length < 2) {
            buff[0] = (char) (buff[0] ^ 'P');
        }
        return buff;
    }

    /**
     * Uses the same in-place scheme with keys 108, 107, 43, 52 and 80 cycling by index modulo 5.
     * For example, index 6 gives 6 % 5 = 1, so key 107 is used.
     */
    private static String xorDecode(char[] buff) {
        int length = buff.length;
        for (int i = 0; i < length; ++i) {
            int k;
            char c = buff[i];
            switch (i % 5) {
                case 0: {
                    k = 108;
                    break;
                }
                case 1: {
                    k = 107;
                    break;
                }
                case 2: {
                    k = 43;
                    break;
                }
                case 3: {
                    k = 52;
                    break;
                }
                default: {
                    k = 80;
                }
            }
            buff[i] = (char) (c ^ k);
        }
        return new String(buff).intern();
    }
}
