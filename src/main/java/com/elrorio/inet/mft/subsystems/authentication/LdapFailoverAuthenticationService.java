/*
 * Authenticates logins against a directory server with optional failover servers, and answers
 * AccountGroupRequest events posted on the shared EventContext. Once started, processRequest
 * checks each login's credentials by opening and closing an InitialDirContext built from a fresh
 * environment table. It then finds the account by posting requests to the context, creating it
 * from the default domain's template when allowed. The account must be enabled, unexpired and pass
 * an address check before the request receives the account and its resolved groups. Failures are
 * rethrown as a Request.RequestException on the same request.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.inet.AccountGroupRequest;
import com.elrorio.inet.RequestFilter;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountDisabledException;
import com.elrorio.inet.mft.AccountCredentialsRequest;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.GroupNotFoundException;
import com.elrorio.inet.mft.LdapFailoverServerParameters;
import com.elrorio.inet.mft.AccountTemplateRequest2;
import com.elrorio.inet.mft.subsystems.AccountCreationException;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.directory.InitialDirContext;

/**
 * Only final configuration is held after construction; per-login state lives in locals, so
 * processRequest keeps nothing between calls.
 */
public class LdapFailoverAuthenticationService
extends AbstractService<EventContext>
implements AuthenticationService,
RequestFilter {
    /**
     * Table of messages and environment keys, filled once by the static initializer and read by
     * index throughout the class.
     */
    private static final String[] strings;
    private static final String contextFactory;
    private static final String authMethod;
    private static final String securityAuthKey;
    private static final String securityAuthValue;
    private static final String securityCredentials;
    private static final String hostPortFormat;
    private static final String timeoutKey;
    private static final String fallbackPrefix;
    /**
     * The primary server followed by each failover server, built once in the constructor and
     * reused for every bind.
     */
    private final String serverUrls;
    private final long timeoutMillis;
    /**
     * When true, two extra entries are added to each bind environment.
     */
    private final boolean useAuthentication;
    /**
     * Template that is evaluated with the escaped login to produce a value for each bind
     * environment; it must pass Assert.isValidString.
     */
    private final String searchFilter;
    /**
     * Names the account template used when an unknown login may be created; null turns creation
     * off in processRequest.
     */
    private final String defaultDomain;
    /**
     * When false, an empty password is rejected before any server is contacted.
     */
    private final boolean allowEmptyPassword;
    private final Logger logger;

    public LdapFailoverAuthenticationService(String string, int n, long l, LdapFailoverServerParameters[] arrldapFailoverServerParameters, boolean bl, String string2, String string3, boolean bl2) {
        // Server URLs are built first, so a bad failover array fails before the timeout and filter
        // checks run.
        this.serverUrls = this.buildServerUrls(string, n, arrldapFailoverServerParameters);
        Assert.greaterOrEqual(l, 0L, strings[12]);
        this.timeoutMillis = l;
        Assert.isValidString(string2);
        this.searchFilter = string2;
        this.useAuthentication = bl;
        this.defaultDomain = string3;
        this.allowEmptyPassword = bl2;
        this.logger = Logger.getLogger(strings[11]);
        this.logCreated();
    }

    private String buildServerUrls(String string, int n, LdapFailoverServerParameters[] arrldapFailoverServerParameters) {
        // When skipFlag is set, the loop stops after appending the first failover server.
        boolean bl = LdapEscape.skipFlag;
        // Example: one primary and two failover entries give three formatted host/port pieces
        // joined by two single spaces; an empty array leaves only the primary.
        StringBuilder stringBuilder = new StringBuilder(String.format(hostPortFormat, string, n));
        LdapFailoverServerParameters[] arrldapFailoverServerParameters2 = arrldapFailoverServerParameters;
        int n2 = arrldapFailoverServerParameters2.length;
        int n3 = 0;
        while (n3 < n2) {
            LdapFailoverServerParameters ldapFailoverServerParameters = arrldapFailoverServerParameters2[n3];
            stringBuilder.append(' ').append(String.format(hostPortFormat, ldapFailoverServerParameters.getHost(), ldapFailoverServerParameters.getPort()));
            if (bl) break;
            ++n3;
        }
        return stringBuilder.toString();
    }

    @Override
    public void authenticate(Credentials credentials) throws AuthenticationException {
        // Checked before any network call, so an empty password costs no connection when it is not
        // allowed.
        if (!this.allowEmptyPassword && credentials.getPassword().length() == 0) {
            throw new InvalidCredentialsException();
        }
        InitialDirContext initialDirContext = null;
        try {
            // The login goes through LdapEscape.escapeDn before the replacer substitutes it into
            // the search filter; that result and the password form the environment.
            Hashtable hashtable = this.buildEnvironment((String)ReplacerFactory.textReplacer(LdapEscape.escapeDn(credentials.getLogin())).evaluate(this.searchFilter), credentials.getPassword());
            // Creating the context performs the bind; success means the credentials were accepted,
            // and the context is not kept.
            initialDirContext = new InitialDirContext(hashtable);
        }
        catch (javax.naming.AuthenticationException authenticationException) {
            throw new InvalidCredentialsException();
        }
        catch (Exception exception) {
            throw new AuthenticationException(exception);
        }
        finally {
            // Runs on success and on failure, so no connection outlives the check;
            // initialDirContext is still null when construction threw.
            LdapEscape.closeContext(initialDirContext);
        }
    }

    @Override
    public boolean processRequest(AccountGroupRequest loginRequest, EventContext eventContext) throws Request.RequestException {
        try {
            // The name, display name and path are passed to Credentials along with the context
            // name; the path is later resolved as a host address.
            String string = loginRequest.getName();
            String string2 = loginRequest.getDisplayName();
            String string3 = loginRequest.getPath();
            this.authenticate(new Credentials(string, string2, string3, this.context.getName()));
            // Creation is allowed only when the request is recursive and a default domain is
            // configured; otherwise an unknown login fails.
            Account account = this.findOrCreateAccount(string, string2, loginRequest.isRecursive() && this.defaultDomain != null);
            // Order matters: credentials are checked before any account is looked up or created,
            // and account state is checked before the login is announced and the address verified.
            this.checkAccountActive(account);
            this.notifyLogin(account, string2);
            // InetAddress.getByName resolves the path string; an unknown host throws and ends in
            // the generic handler below.
            account.verifyAddress(InetAddress.getByName(string3));
            // Reached only when every earlier step passed, so the request carries an account only
            // on success.
            loginRequest.setAccountAndGroups(account, this.lookupGroups(account));
            return true;
        }
        catch (AuthenticationException authenticationException) {
            // Each listed exception maps to its own fixed message from the table; anything else,
            // including the plain Exception from checkAccountActive, falls to the last handler.
            throw new Request.RequestException(loginRequest, strings[15]);
        }
        catch (AccountDisabledException accountDisabledException) {
            throw new Request.RequestException(loginRequest, strings[16]);
        }
        catch (GroupNotFoundException groupNotFoundException) {
            throw new Request.RequestException(loginRequest, strings[14]);
        }
        catch (AccountCreationException accountCreationException) {
            throw new Request.RequestException(loginRequest, strings[17]);
        }
        catch (Exception exception) {
            // Logged at FINE, and the exception's own message becomes the request error.
            this.logFailure(exception);
            throw new Request.RequestException(loginRequest, exception.getMessage());
        }
    }

    public String toString() {
        // Used by logStarted at CONFIG level; it lists the servers, both flags, the filter and the
        // domain.
        return strings[5] + this.serverUrls + '\'' + strings[4] + this.useAuthentication + strings[3] + this.searchFilter + '\'' + strings[6] + this.defaultDomain + '\'' + strings[2] + this.allowEmptyPassword + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        this.logStarted();
        // Listeners are attached after the start is logged, and actualStop detaches them before
        // logging, so requests arrive only while the service is running.
        this.attachListeners();
    }

    @Override
    protected void actualStop() {
        this.detachListeners();
        this.logStopped();
    }

    @Override
    protected void actualDispose() {
        this.logDisposed();
    }

    protected void attachListeners() {
        ((EventContext)this.context).attach(this, AccountGroupRequest.class);
    }

    protected void detachListeners() {
        ((EventContext)this.context).detach(this, AccountGroupRequest.class);
    }

    private Hashtable buildEnvironment(String string, String string2) {
        // A new table per call keeps concurrent logins from sharing environment state.
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        hashtable.put(strings[23], contextFactory);
        hashtable.put(strings[20], this.serverUrls);
        // Example: a timeout of 5000 is stored as the string 5000.
        hashtable.put(timeoutKey, Long.toString(this.timeoutMillis));
        hashtable.put(strings[19], authMethod);
        hashtable.put(strings[22], string);
        if (this.useAuthentication) {
            hashtable.put(securityAuthKey, securityAuthValue);
            hashtable.put(strings[21], securityCredentials);
        }
        // The environment is logged before the password is added.
        this.logEnvironment(hashtable);
        // The password is the last entry added, and the table goes straight to the
        // InitialDirContext constructor.
        hashtable.put(strings[24], string2);
        return hashtable;
    }

    private Account findOrCreateAccount(String string, String string2, boolean bl) throws Exception {
        // An existing account is returned even when creation is allowed; a null result means no
        // account matches the login.
        Account account = ((EventContext)this.context).post(new AccountRequest3(string)).getAccount();
        if (account != null) {
            return account;
        }
        if (!bl) {
            // The error message is formatted with the login.
            throw new Exception(String.format(strings[0], string));
        }
        // The new account takes the login, the display name and a replacer chain built from the
        // context name and login, using the template registered for the default domain.
        Account account3 = ((EventContext)this.context).post(new AccountTemplateRequest2(this.defaultDomain)).getTemplate().createAccount(string, string2, ReplacerFactory.replaceChain(this.context.getName(), string));
        // The AccountEvent is dispatched so other listeners see the new account before the login
        // goes on.
        new AccountEvent(this.context, account3).dispatch();
        return account3;
    }

    private void checkAccountActive(Account account) throws Exception {
        // The account must be both enabled and unexpired; failing either check throws a plain
        // Exception, which processRequest's generic handler reports.
        if (account.isEnabled() && !account.isExpired()) {
            return;
        }
        throw new Exception(strings[7]);
    }

    private void notifyLogin(Account account, String string) throws Request.RequestException {
        ((EventContext)this.context).post(new AccountCredentialsRequest(account, string));
    }

    private Collection<Group> lookupGroups(Account account) throws Request.RequestException {
        // When skipFlag is set, only the first group name is tried.
        boolean bl = LdapEscape.skipFlag;
        List<Group> list = CollectionTools.newLinkedList();
        // Group names with no matching group are skipped silently; an account with no groups
        // yields an empty list, and found groups keep the account's order.
        for (String string : account.getGroups()) {
            Group group = ((EventContext)this.context).post(new GroupRequest(string)).getGroup();
            if (group != null) {
                list.add(group);
            }
            if (bl) break;
        }
        return list;
    }

    private void logCreated() {
        // Each logging helper checks its level first, so String.format and toString run only when
        // the record will be written.
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, strings[9]);
        }
    }

    private void logStarted() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(strings[10], this.context.getName()));
        }
        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.log(Level.CONFIG, this.toString());
        }
    }

    private void logStopped() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(strings[13], this.context.getName()));
        }
    }

    private void logDisposed() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, strings[8]);
        }
    }

    private void logEnvironment(Hashtable hashtable) {
        if (this.logger.isLoggable(Level.FINE)) {
            // The whole environment, including the value built from the search filter, is appended
            // through Hashtable.toString.
            this.logger.log(Level.FINE, strings[18] + hashtable);
        }
    }

    private void logFailure(Exception exception) {
        if (this.logger.isLoggable(Level.FINE)) {
            // The exception is passed as the record's throwable, so its stack trace is kept.
            this.logger.log(Level.FINE, strings[1], exception);
        }
    }

    private static char[] xorEncode(String string) {
        char[] arrc = string.toCharArray();
        if (arrc.length < 2) {
            int n = 0;
            arrc[n] = (char)(arrc[n] ^ 20);
        }
        return arrc;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] arrc) {
        int n = arrc.length;
        char[] arrc2 = arrc;
        for (int n2 = 0; n2 < n; ++n2) {
            int n3;
            switch (n2 % 5) {
                case 0:
                    n3 = 28;
                    break;
                case 1:
                    n3 = 115;
                    break;
                case 2:
                    n3 = 72;
                    break;
                case 3:
                    n3 = 113;
                    break;
                default:
                    n3 = 20;
                    break;
            }
            arrc2[n2] = (char)(arrc2[n2] ^ n3);
        }
        // The array is changed in place, and the result is interned, so equal constants share one
        // String.
        return new String(arrc2).intern();
    }

    static {
        // Twenty-five slots, indexed 0 to 24, match every strings[n] use in the class; the table
        // is assigned to the field only after all slots are filled.
        String[] arrstring = new String[25];
        fallbackPrefix = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        authMethod = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        securityCredentials = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        securityAuthValue = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        hostPortFormat = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        securityAuthKey = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        contextFactory = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        timeoutKey = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[0] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[1] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[2] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[3] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[4] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[5] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[6] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[7] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[8] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[9] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[10] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[11] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[12] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[13] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[14] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[15] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[16] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[17] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[18] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[19] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[20] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[21] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[22] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[23] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        arrstring[24] = LdapFailoverAuthenticationService.xorDecode(LdapFailoverAuthenticationService.xorEncode(""));
        strings = arrstring;
    }

}
