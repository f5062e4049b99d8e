/*
 * Holds the connection and lookup settings for an LDAP authentication service: a primary host and
 * port, a connection timeout, bind and search DNs, a password, base DN, filter, account template,
 * an optional hasher class name, an SSL flag and an array of failover servers. Each constructor
 * funnels into the full constructor, which asserts the host, port, timeout, both DNs and the
 * failover array before storing them. The setters repeat those checks and add non-null checks for
 * password, base DN and filter. getHasher turns the stored class name into a Hasher instance on
 * demand, and toString joins label strings from the static messages table with the field values.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.LdapFailoverServerParameters;
import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public class LDAPAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    /**
     * The standard LDAP port, used by the no-argument constructor.
     */
    public static final int DEFAULT_PORT = 389;
    /**
     * 60 * 1000 is computed as the int 60000 and widened to long, so the default timeout is 60000
     * milliseconds.
     */
    public static final long DEFAULT_TIMEOUT = 60 * 1000;

    private String host;
    private int port;
    private long connectionTimeoutMillis;
    private String userDN;
    private String searchUserDN;
    private String password;
    private String baseDN;
    private String filter;
    private String accountTemplate;
    private String hasherClassName;
    private boolean useSsl;
    /**
     * Both the constructor and the setter assert this is non-null; the no-argument constructor
     * supplies an empty array.
     */
    private LdapFailoverServerParameters[] failoverServers;

    public LDAPAuthenticationServiceDescriptor(String host, int port, long connectionTimeoutMillis, String userDN, String searchUserDN, String password, String baseDN,
                                               String filter, String accountTemplate, String hasherClassName, boolean useSsl, LdapFailoverServerParameters[] failoverServers) {
        // Each check runs just before its field is stored, so the first bad argument stops
        // construction; for example, a bad port is reported only after the host has passed.
        Assert.notNull(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        // Zero is accepted; only negative timeouts are rejected.
        Assert.greaterOrEqual(connectionTimeoutMillis, 0L, messages[13]);
        this.connectionTimeoutMillis = connectionTimeoutMillis;
        Assert.notNull(userDN);
        this.userDN = userDN;
        Assert.notNull(searchUserDN);
        this.searchUserDN = searchUserDN;
        // These five values are stored without the null checks that setPassword, setBaseDN and
        // setFilter apply; the no-argument constructor passes null for accountTemplate.
        this.password = password;
        this.baseDN = baseDN;
        this.filter = filter;
        this.accountTemplate = accountTemplate;
        this.hasherClassName = hasherClassName;
        this.useSsl = useSsl;
        Assert.notNull(failoverServers);
        this.failoverServers = failoverServers;
    }

    public LDAPAuthenticationServiceDescriptor(LDAPAuthenticationServiceDescriptor descriptor) {
        // Field values are copied, but the failoverServers reference is passed through, so the
        // copy and the source share one array and its elements.
        this(descriptor.host, descriptor.port, descriptor.connectionTimeoutMillis, descriptor.userDN, descriptor.searchUserDN, descriptor.password, descriptor.baseDN,
                descriptor.filter, descriptor.accountTemplate, descriptor.hasherClassName, descriptor.useSsl, descriptor.failoverServers);
    }

    public LDAPAuthenticationServiceDescriptor() {
        // Defaults are port 389, a 60000 ms timeout, SSL off, no failover servers and a null
        // account template; the other strings are empty.
        this("", DEFAULT_PORT, DEFAULT_TIMEOUT, "", "", "", "", "", null, "", false, new LdapFailoverServerParameters[] {});
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        Assert.isValidPort(port);
        this.port = port;
    }

    public long getConnectionTimeoutMillis() {
        return connectionTimeoutMillis;
    }

    public void setConnectionTimeoutMillis(long connectionTimeoutMillis) {
        Assert.greaterOrEqual(connectionTimeoutMillis, 0L, messages[12]);
        this.connectionTimeoutMillis = connectionTimeoutMillis;
    }

    public String getUserDN() {
        return this.userDN;
    }

    public void setUserDN(String userDN) {
        Assert.notNull(userDN);
        this.userDN = userDN;
    }

    public String getSearchUserDN() {
        return searchUserDN;
    }

    public void setSearchUserDN(String searchUserDN) {
        Assert.notNull(searchUserDN);
        this.searchUserDN = searchUserDN;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getBaseDN() {
        return this.baseDN;
    }

    public void setBaseDN(String baseDN) {
        Assert.notNull(baseDN);
        this.baseDN = baseDN;
    }

    public String getFilter() {
        return this.filter;
    }

    public void setFilter(String filter) {
        Assert.notNull(filter);
        this.filter = filter;
    }

    public String getAccountTemplate() {
        return this.accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        // There is no null check here, matching the constructor, so the template may be null.
        this.accountTemplate = accountTemplate;
    }

    public String getHasherClassName() {
        return hasherClassName;
    }

    public void setHasherClassName(String hasherClassName) {
        // getHasher reads this on every call and loads a class only when StringTools.isValidString
        // accepts the name.
        this.hasherClassName = hasherClassName;
    }

    public boolean getUseSsl() {
        return this.useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public LdapFailoverServerParameters[] getFailoverServers() {
        // Returns the stored array itself, so callers that change its elements change this
        // descriptor.
        return failoverServers;
    }

    public void setFailoverServers(LdapFailoverServerParameters[] failoverServers) {
        Assert.notNull(failoverServers);
        this.failoverServers = failoverServers;
    }

    public Hasher getHasher()
            throws Exception {
        // Each call loads the named class with Class.forName and creates a new instance through
        // its no-argument constructor. A missing class, a failed construction or a class that is
        // not a Hasher surfaces as an exception to the caller. If the name is not accepted, no
        // class is loaded and null is returned.
        return StringTools.isValidString(hasherClassName) ? (Hasher) Class.forName(hasherClassName).newInstance() : null;
    }

    @Override
    public String toString() {
        // Labels from messages alternate with field values, and quoted fields are closed with a
        // single quote. The password is not appended, because messages[4] is followed directly by
        // messages[3]. Failover servers are rendered through ArrayTools.toString.
        return (new StringBuilder()).append(messages[0]).append(host).append('\'').append(messages[7]).append(port).append(messages[1]).append(connectionTimeoutMillis).append(messages[9])
                .append(userDN).append('\'').append(messages[5]).append(searchUserDN).append('\'').append(messages[4]).append(messages[3]).append(baseDN).append('\'')
                .append(messages[10]).append(filter).append('\'').append(messages[8]).append(accountTemplate).append('\'').append(messages[6]).append(hasherClassName).append('\'')
                .append(messages[2]).append(useSsl).append(messages[11]).append(ArrayTools.toString(failoverServers)).append('}').toString();
    }

    /**
     * Fourteen strings are indexed by toString and by the timeout assertions; they are built once,
     * when the class loads.
     */
    private static final String messages[];
    static {
        messages = (new String[] {
            charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars(""))
        });
    }

    private static char[] stringToChars(String string)
    {
        char chars[] = string.toCharArray();
        // A one-character input has its single character XORed with 0x6c before charsToString
        // applies the keyed pass.
        if(chars.length < 2)
            chars[0] ^= 0x6c;
        return chars;
    }

    // XOR-decodes the characters in place with a repeating five-value key
    private static String charsToString(char chars[])
    {
        // Works in place on the array it is given, so the caller's array is changed as well.
        for(int x = 0; x < chars.length; x++)
        {
            int keyChar;
            // The key repeats every five positions; for example, index 7 gives 7 % 5 = 2 and uses
            // 3.
            switch(x % 5)
            {
            case 0:
                keyChar = 100;
                break;

            case 1:
                keyChar = 59;
                break;

            case 2:
                keyChar = 3;
                break;

            case 3:
                keyChar = 120;
                break;

            default:
                keyChar = 108;
                break;
            }
            chars[x] ^= keyChar;
        }

        // Interning lets equal results share one String instance.
        return (new String(chars)).intern();
    }
}
