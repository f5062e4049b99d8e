/*
 * Authenticates users against an LDAP directory through JNDI and answers account and group lookups
 * posted on the event context. authenticate binds first as the user, to prove the password, and
 * then with the configured bind principal, to search for the user's entry. processRequest repeats
 * that search to get the entry's attributes. It then finds or creates the local account, checks
 * that it is active, posts its credentials and loads its groups into the request. The login, bind,
 * search base and filter values are templates that get the login and password substituted per
 * call. actualStart must run before any AccountGroupRequest reaches processRequest, since that is
 * where the listener is attached.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.inet.AccountGroupRequest;
import com.elrorio.inet.RequestFilter;
import com.elrorio.inet.mft.AccountCredentialsRequest;
import com.elrorio.inet.mft.AccountDisabledException;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.AccountTemplateRequest2;
import com.elrorio.inet.mft.GroupNotFoundException;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.LdapFailoverServerParameters;
import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.inet.mft.subsystems.AccountCreationException;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.service.AbstractService;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * <p>Class implements LDAP Authentication Service<p>
 */
public class LdapAuthenticationService extends AbstractService<EventContext> implements AuthenticationService, RequestFilter {

    /**
     * Fixed values placed into the JNDI environment by createEnvironment; the protocol and
     * start-TLS entries are added only when useSsl is set.
     */
    private static final String ldapContextFactory = decrypt(stringToChars(""));
    private static final String securityAuthentication = decrypt(stringToChars(""));
    private static final String securityProtocolKey = decrypt(stringToChars(""));
    private static final String sslProtocol = decrypt(stringToChars(""));
    private static final String startTlsValue = decrypt(stringToChars(""));
    private static final int SUBTREE_SCOPE = SearchControls.SUBTREE_SCOPE;
    /**
     * Format applied to each (host, port) pair when buildUrl assembles the server list.
     */
    private static final String hostPortFormat = decrypt(stringToChars(""));
    /**
     * Key under which createEnvironment stores the timeout as a decimal string.
     */
    private static final String connectTimeoutKey = decrypt(stringToChars(""));
    private static final String jndiPropertyKey = decrypt(stringToChars(""));

    /**
     * One formatted host/port entry per server, separated by single spaces, with the primary
     * first.
     */
    private final String url;
    /**
     * Never negative; the constructor rejects values below zero.
     */
    private final long timeout;
    private final boolean useSsl;
    /**
     * Template that receives the DN-escaped login to form the DN for the password bind in
     * verifyCredentials.
     */
    private final String loginPrincipalExpression;
    /**
     * Template for the DN used for the search binds; equals loginPrincipalExpression when none was
     * given.
     */
    private final String bindPrincipalExpression;
    /**
     * Template that receives the password through a quoted replacer to form the search-bind
     * credential.
     */
    private final String bindCredentialExpression;
    private final String searchBaseExpression;
    private final String searchFilterExpression;
    /**
     * Name of the account template used to create missing accounts; when null, processRequest
     * never creates accounts.
     */
    private final String accountTemplate;
    /**
     * Optional; when null the plain password goes into the search filter.
     */
    private final Hasher hasher;
    private final Logger logger;

    /**
     * failoverServers must be non-null because its length is read directly, but an empty array
     * yields a URL with only the primary server.
     */
    public LdapAuthenticationService(
            String host,
            int port,
            long timeout,
            LdapFailoverServerParameters[] failoverServers,
            boolean useSsl,
            String loginPrincipalExpression,
            String bindPrincipalExpression,
            String bindCredentialExpression,
            String searchBaseExpression,
            String searchFilterExpression,
            String accountTemplate,
            Hasher hasher) {
        this.url = buildUrl(host, port, failoverServers);
        // Zero is accepted; strings[22] is the message if the check fails.
        Assert.greaterOrEqual(timeout, 0L, strings[22]);
        this.timeout = timeout;
        this.useSsl = useSsl;
        Assert.notNull(loginPrincipalExpression);
        this.loginPrincipalExpression = loginPrincipalExpression;
        // A null bind expression makes the search bind use the same DN template as the user's own
        // bind.
        this.bindPrincipalExpression = bindPrincipalExpression != null ? bindPrincipalExpression : loginPrincipalExpression;
        Assert.notNull(bindCredentialExpression);
        this.bindCredentialExpression = bindCredentialExpression;
        Assert.notNull(searchBaseExpression);
        this.searchBaseExpression = searchBaseExpression;
        // The filter template must pass Assert.isValidString, while the search base only has to be
        // non-null.
        Assert.isValidString(searchFilterExpression);
        this.searchFilterExpression = searchFilterExpression;
        this.accountTemplate = accountTemplate;
        this.hasher = hasher;
        this.logger = Logger.getLogger(strings[23]);
        logCreated();
    }

    // Primary server first, failover servers appended separated by spaces.
    private String buildUrl(String host, int port, LdapFailoverServerParameters[] failoverServers) {
        boolean skip = LdapEscape.skipFlag;
        // Example: primary "a" port 389 plus one failover "b" port 636 gives the format applied to
        // (a, 389), a space, then the format applied to (b, 636).
        StringBuilder toReturn = new StringBuilder(String.format(hostPortFormat, host, Integer.valueOf(port)));
        LdapFailoverServerParameters[] servers = failoverServers;
        int length = servers.length;
        int index = 0;

        while (index < length) {
            LdapFailoverServerParameters failoverServer = servers[index];
            toReturn.append(' ').append(String.format(hostPortFormat, failoverServer.getHost(), Integer.valueOf(failoverServer.getPort())));
            ++index;
            if (skip) {
                break;
            }
        }

        return toReturn.toString();
    }

    /**
     * The password bind runs first, so a wrong password fails before the directory search is
     * attempted; either step throws and stops the call.
     */
    public void authenticate(Credentials credentials) throws AuthenticationException {
        verifyCredentials(credentials);
        verifyAccountExists(credentials);
    }

    /**
     * The request carries the login in its name, the password in its display name and the client
     * address in its path. On success the request receives the account and its groups and true is
     * returned. Every failure is rethrown as a RequestException whose message depends on the
     * exception type.
     */
    public boolean processRequest(AccountGroupRequest request, EventContext context) throws Request.RequestException {
        boolean skip = LdapEscape.skipFlag;
        DirContext dir = null;
        NamingEnumeration enumeration = null;
        boolean handled;

        try {
            String login = request.getName();
            String password = request.getDisplayName();
            String address = request.getPath();
            // Passes the context name as the fourth credential field; the two binds made here
            // happen before the extra search below.
            this.authenticate(new Credentials(login, password, address, this.context.getName()));
            UnaryFunction<String, String> repl = ReplacerFactory.textReplacer(LdapEscape.escapeDn(login));
            String dn = repl.evaluate(this.bindPrincipalExpression);
            UnaryFunction<String, String> specialQuotedReplacer = ReplacerFactory.quotedReplacer(password);
            String credential = specialQuotedReplacer.evaluate(this.bindCredentialExpression);
            Hashtable env = this.createEnvironment(dn, credential);
            dir = new InitialDirContext(env);
            // This third bind and search are needed because processRequest uses the found entry's
            // attributes, which verifyAccountExists does not keep.
            String searchBase = this.searchBase(login, password);
            String searchFilter = this.searchFilter(login, password);
            SearchControls searchControls = this.createSearchControls();
            this.logSearch(login, searchControls.getSearchScope());
            enumeration = dir.search(searchBase, searchFilter, searchControls);
            // An empty result becomes a plain Exception, so it is logged by the last catch and
            // reported with message strings[17].
            if (!enumeration.hasMore()) {
                throw new Exception(strings[17]);
            }

            // Only the first search result is used, and a missing account may be created only when
            // the request is recursive and a template is configured.
            Account account = this.resolveAccount(login, password, ((SearchResult) enumeration.next()).getAttributes(),
                    request.isRecursive() && this.accountTemplate != null);
            // The active check comes before the credentials event, so disabled or expired accounts
            // never have their credentials posted.
            this.checkAccountActive(account);
            this.postAccountEvent(account, password);
            // The address string is resolved through InetAddress.getByName, which may involve a
            // name lookup when it is a host name rather than a literal.
            account.verifyAddress(InetAddress.getByName(address));
            request.setAccountAndGroups(account, this.loadGroups(account));
            handled = true;
        } catch (AuthenticationException exception) {
            // The specific catches must stay above the general Exception catch, or each would be
            // absorbed by it and lose its fixed message.
            throw new Request.RequestException(request, strings[15]);
        } catch (AccountDisabledException exception) {
            throw new Request.RequestException(request, strings[18]);
        } catch (GroupNotFoundException exception) {
            throw new Request.RequestException(request, strings[19]);
        } catch (AccountCreationException exception) {
            throw new Request.RequestException(request, strings[16]);
        } catch (Exception exception) {
            this.logError(exception);
            throw new Request.RequestException(request, exception.getMessage());
        } finally {
            // Runs on both success and failure; either reference may still be null if the failure
            // came before it was assigned.
            LdapEscape.closeEnumeration(enumeration);
            LdapEscape.closeContext(dir);
        }

        if (skip) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

        return handled;
    }

    @Override
    public String toString() {
        boolean skip = LdapEscape.skipFlag;
        // Lists the configuration for CONFIG logging; bindCredentialExpression is left out of the
        // text.
        String toReturn = strings[8] + this.url + '\'' + strings[9] + this.useSsl + strings[7] + this.loginPrincipalExpression + '\'' + strings[12] + this.bindPrincipalExpression + '\'' + strings[6] + strings[14] + this.searchBaseExpression + '\'' + strings[11] + this.searchFilterExpression + '\'' + strings[10] + this.accountTemplate + '\'' + strings[13] + this.hasher + '}';
        if (AbstractEvent.flipped) {
            LdapEscape.skipFlag = !skip;
        }

        return toReturn;
    }

    /**
     * Attaching after logging means requests are only received once start has reached this point;
     * actualStop detaches before logging, the reverse order.
     */
    @Override
    protected void actualStart() throws Exception {
        this.logStart();
        this.attachListener();
    }

    @Override
    protected void actualStop() {
        this.detachListener();
        this.logStop();
    }

    /**
     * Nothing is released here because each call opens and closes its own directory contexts.
     */
    @Override
    protected void actualDispose() {
        this.logDispose();
    }

    /**
     * Registers this service on the context so posted AccountGroupRequest events reach
     * processRequest.
     */
    protected void attachListener() {
        ((EventContext) this.context).attach(this, AccountGroupRequest.class);
    }

    protected void detachListener() {
        ((EventContext) this.context).detach(this, AccountGroupRequest.class);
    }

    // Binds as the user to check the password; an empty password would make the bind unauthenticated.
    private void verifyCredentials(Credentials credentials) throws AuthenticationException {
        // Rejected without any connection to the server.
        if (!StringTools.isValidString(credentials.getPassword())) {
            throw new InvalidCredentialsException();
        }
        InitialDirContext initialDirContext = null;

        try {
            UnaryFunction<String, String> specialReplacer = ReplacerFactory.textReplacer(LdapEscape.escapeDn(credentials.getLogin()));
            String dn = specialReplacer.evaluate(this.loginPrincipalExpression);
            Hashtable env = this.createEnvironment(dn, credentials.getPassword());
            // The context is opened only to test the bind and is closed in the finally block
            // straight away.
            initialDirContext = new InitialDirContext(env);
        } catch (javax.naming.AuthenticationException exception) {
            throw new InvalidCredentialsException();
        } catch (Exception exception) {
            throw new AuthenticationException(exception);
        } finally {
            LdapEscape.closeContext(initialDirContext);
        }
    }

    // Binds with the configured principal and checks that the search finds the user.
    private void verifyAccountExists(Credentials credentials) throws InvalidCredentialsException {
        DirContext dir = null;
        NamingEnumeration enumeration = null;

        try {
            String login = credentials.getLogin();
            String password = credentials.getPassword();
            UnaryFunction<String, String> repl = ReplacerFactory.textReplacer(LdapEscape.escapeDn(login));
            String dn = repl.evaluate(this.bindPrincipalExpression);
            UnaryFunction<String, String> specialQuotedReplacer = ReplacerFactory.quotedReplacer(password);
            String credential = specialQuotedReplacer.evaluate(this.bindCredentialExpression);
            Hashtable env = this.createEnvironment(dn, credential);
            dir = new InitialDirContext(env);
            String searchBase = this.searchBase(login, password);
            String searchFilter = this.searchFilter(login, password);
            SearchControls searchControls = this.createSearchControls();
            this.logSearch(login, searchControls.getSearchScope());
            enumeration = dir.search(searchBase, searchFilter, searchControls);
            if (!enumeration.hasMore()) {
                throw new Exception(strings[17]);
            }
        } catch (Exception exception) {
            this.logError(exception);
            throw new InvalidCredentialsException();
        } finally {
            LdapEscape.closeEnumeration(enumeration);
            LdapEscape.closeContext(dir);
        }
    }

    /**
     * Builds a fresh table per bind holding the factory, the full URL list, the timeout, the
     * authentication mode and the DN, with the password added last.
     */
    private Hashtable createEnvironment(String dn, String password) {
        Hashtable env = new Hashtable<>();
        env.put(strings[1], ldapContextFactory);
        env.put(strings[5], this.url);
        env.put(connectTimeoutKey, Long.toString(this.timeout));
        env.put(strings[2], securityAuthentication);
        env.put(strings[3], dn);
        if (this.useSsl) {
            env.put(securityProtocolKey, sslProtocol);
            env.put(strings[4], startTlsValue);
        }

        // Logged before the password is added.
        this.logEnvironment(env);
        env.put(strings[0], password);
        return env;
    }

    /**
     * Both login and password are DN-escaped before substitution because the result is used as a
     * distinguished name.
     */
    private String searchBase(String login, String password) {
        UnaryFunction<String, String> replace = ReplacerFactory.replaceText(LdapEscape.escapeDn(login), LdapEscape.escapeDn(password));
        return replace.evaluate(this.searchBaseExpression);
    }

    /**
     * The hasher, when set, replaces the password with a hash of login and password, so the filter
     * can compare against a stored hash value.
     */
    private String searchFilter(String login, String password) {
        if (this.hasher != null) {
            password = this.hasher.createHash(login, password);
        }

        // Filter escaping is used here instead of DN escaping because the result is an LDAP search
        // filter.
        UnaryFunction<String, String> replace = ReplacerFactory.replaceText(LdapEscape.escapeFilter(login), LdapEscape.escapeFilter(password));
        return replace.evaluate(this.searchFilterExpression);
    }

    private SearchControls createSearchControls() {
        SearchControls controls = new SearchControls();
        // 2 is SearchControls.SUBTREE_SCOPE, so the search covers the base entry and every entry
        // below it.
        controls.setSearchScope(2);
        return controls;
    }

    // Returns the existing account or, when allowed, creates one from the account template.
    private Account resolveAccount(String login, String password, Attributes attributes, boolean createAllowed) throws Exception {
        // Looks up an existing local account by login through the event context; a null account
        // leads to creation or failure.
        Account account = ((EventContext) this.context).post(new AccountRequest3(login)).getAccount();
        if (account != null) {
            return account;
        }

        if (!createAllowed) {
            // strings[21] is formatted with the login to name the missing account.
            throw new Exception(String.format(strings[21], login));
        }

        // The template creates the account from login, password and a replacer built from the
        // context name, the login and the entry's attributes. The AccountEvent is dispatched only
        // after creation succeeds.
        Account createdAccount = ((EventContext) this.context).post(new AccountTemplateRequest2(this.accountTemplate)).getTemplate()
                .createAccount(login, password, ReplacerFactory.replaceWithMap(this.context.getName(), login, this.toAttributeMap(attributes)));
        new AccountEvent(this.context, createdAccount).dispatch();
        return createdAccount;
    }

    /**
     * Attribute IDs pass through the slash substituter before becoming keys, and Attribute.get
     * supplies only the first value of each attribute.
     */
    private Map<String, String> toAttributeMap(Attributes attributes) throws Exception {
        boolean skip = LdapEscape.skipFlag;
        UnaryFunction<String, String> replacer = ReplacerFactory.slashSubstituter();
        Map<String, String> map = CollectionTools.newMap();
        NamingEnumeration e = attributes.getAll();

        while (e.hasMore()) {
            Attribute attribute = (Attribute) e.next();
            String key = attribute.getID();
            Object value = attribute.get();
            // Attributes without a value are logged at FINE and left out of the map.
            if (value == null) {
                this.logNullAttribute(key);
                if (!skip) {
                    continue;
                }
            }

            map.put(replacer.evaluate(key), value.toString());
            if (skip) {
                break;
            }
        }

        return map;
    }

    private void checkAccountActive(Account account) throws Exception {
        // Both conditions must hold; an enabled but expired account is refused with message
        // strings[28].
        if (account.isEnabled() && !account.isExpired()) {
            return;
        }

        throw new Exception(strings[28]);
    }

    /**
     * Posts the account together with the plain password the user supplied.
     */
    private void postAccountEvent(Account account, String password) throws Request.RequestException {
        ((EventContext) this.context).post(new AccountCredentialsRequest(account, password));
    }

    /**
     * Group names with no matching group are dropped silently, and the linked list keeps the order
     * given by account.getGroups.
     */
    private Collection<Group> loadGroups(Account account) throws Request.RequestException {
        boolean skip = LdapEscape.skipFlag;
        List<Group> groups = CollectionTools.newLinkedList();
        for (String name : account.getGroups()) {
            Group group = ((EventContext) this.context).post(new GroupRequest(name)).getGroup();
            if (group != null) {
                groups.add(group);
            }

            if (skip) {
                break;
            }
        }

        return groups;
    }

    /**
     * Every log method checks isLoggable before building its message, so formatting costs nothing
     * when the level is off.
     */
    private void logCreated() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, strings[20]);
        }

    }

    private void logStart() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(strings[26], this.context.getName()));
        }

        // The full configuration text from toString is logged only at CONFIG level.
        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.log(Level.CONFIG, this.toString());
        }

    }

    private void logStop() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(strings[29], this.context.getName()));
        }

    }

    private void logDispose() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, strings[32]);
        }

    }

    private void logEnvironment(Hashtable env) {
        if (this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE, strings[27] + env);
        }

    }

    private void logSearch(String login, int searchScope) {
        if (this.logger.isLoggable(Level.FINE)) {
            // strings[24] is substituted in place of the password, so the logged base and filter
            // do not carry the user's password.
            UnaryFunction<String, String> replace = ReplacerFactory.replaceText(LdapEscape.escapeDn(login), LdapEscape.escapeDn(strings[24]));
            String searchBase = replace.evaluate(this.searchBaseExpression);
            replace = ReplacerFactory.replaceText(LdapEscape.escapeDn(login), LdapEscape.escapeDn(strings[24]));
            String searchFilter = replace.evaluate(this.searchFilterExpression);
            String message = String.format(strings[25], searchBase, searchFilter, Integer.valueOf(searchScope));
            this.logger.log(Level.FINE, message);
        }

    }

    private void logNullAttribute(String key) {
        if (this.logger.isLoggable(Level.FINE)) {
            String message = String.format(strings[31], key);
            this.logger.log(Level.FINE, message);
        }

    }

    /**
     * Errors go to FINE only, so failures hidden behind invalid-credential results show up only at
     * that level.
     */
    private void logError(Exception e) {
        if (this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE, strings[30], e);
        }

    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 74;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a five-character XOR key.
    private static String decrypt(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 74;
                    break;
            }

            chars[index] = (char) (chars[index] ^ key);
        }

        return (new String(chars)).intern();
    }

    /**
     * Message and key table indexed 0 to 32 throughout the class; it is filled once by the static
     * block below, before any instance exists.
     */
    private static final String[] strings;

    static {
        String[] values = new String[33];
        values[0] = decrypt(stringToChars(""));
        values[1] = decrypt(stringToChars(""));
        values[2] = decrypt(stringToChars(""));
        values[3] = decrypt(stringToChars(""));
        values[4] = decrypt(stringToChars(""));
        values[5] = decrypt(stringToChars(""));
        values[6] = decrypt(stringToChars(""));
        values[7] = decrypt(stringToChars(""));
        values[8] = decrypt(stringToChars(""));
        values[9] = decrypt(stringToChars(""));
        values[10] = decrypt(stringToChars(""));
        values[11] = decrypt(stringToChars(""));
        values[12] = decrypt(stringToChars(""));
        values[13] = decrypt(stringToChars(""));
        values[14] = decrypt(stringToChars(""));
        values[15] = decrypt(stringToChars(""));
        values[16] = decrypt(stringToChars(""));
        values[17] = decrypt(stringToChars(""));
        values[18] = decrypt(stringToChars(""));
        values[19] = decrypt(stringToChars(""));
        values[20] = decrypt(stringToChars(""));
        values[21] = decrypt(stringToChars(""));
        values[22] = decrypt(stringToChars(""));
        values[23] = decrypt(stringToChars(""));
        values[24] = decrypt(stringToChars(""));
        values[25] = decrypt(stringToChars(""));
        values[26] = decrypt(stringToChars(""));
        values[27] = decrypt(stringToChars(""));
        values[28] = decrypt(stringToChars(""));
        values[29] = decrypt(stringToChars(""));
        values[30] = decrypt(stringToChars(""));
        values[31] = decrypt(stringToChars(""));
        values[32] = decrypt(stringToChars(""));
        strings = values;
    }
}
