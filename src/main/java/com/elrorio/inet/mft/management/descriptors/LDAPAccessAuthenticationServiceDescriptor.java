/*
 * Describes an LDAP authentication service as an AuthenticationServiceDescriptor: host, port,
 * connection timeout in milliseconds, a user DN pattern, an account template, SSL and
 * empty-password switches, and failover servers. The full constructor checks its arguments inline
 * by the same rules the setters use. A constructed instance therefore has a non-null host, pattern
 * and failover array, a port accepted by Assert.isValidPort, and a timeout of zero or more. Only
 * accountTemplate may stay null, and the no-argument constructor leaves it so. toString joins
 * every field with labels drawn from a static table in shuffled order.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.LdapFailoverServerParameters;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class LDAPAccessAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    /**
     * 389 is the standard LDAP port; it is used only by the no-argument constructor.
     */
    public static final int DEFAULT_PORT = 389;
    /**
     * Default for connectionTimeoutMillis, 60000 ms being one minute.
     */
    public static final long DEFAULT_TIMEOUT = 60000;
    private String host;
    private int port;
    private long connectionTimeoutMillis;
    private String userDNPattern;
    private String accountTemplate;
    private boolean useSsl;
    private boolean emptyPasswordAllowed;
    /**
     * Never null after construction or setFailoverServers; the default is an empty array.
     */
    private LdapFailoverServerParameters[] failoverServers;

    public LDAPAccessAuthenticationServiceDescriptor(String host, int port, long connectionTimeoutMillis,
                                                     String userDNPattern, String accountTemplate, boolean useSsl, boolean emptyPasswordAllowed,
                                                     LdapFailoverServerParameters[] failoverServers) {
        Assert.notNull(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        // Zero passes because the check is greaterOrEqual; the constructor's message is entry 0,
        // while the setter uses entry 9.
        Assert.greaterOrEqual(connectionTimeoutMillis, 0L, encodedStrings[0]);
        this.connectionTimeoutMillis = connectionTimeoutMillis;
        Assert.notNull(userDNPattern);
        this.userDNPattern = userDNPattern;
        // accountTemplate and the two switches are stored without checks, so a null template is
        // accepted.
        this.accountTemplate = accountTemplate;
        this.useSsl = useSsl;
        this.emptyPasswordAllowed = emptyPasswordAllowed;
        Assert.notNull(failoverServers);
        this.failoverServers = failoverServers;
    }

    public LDAPAccessAuthenticationServiceDescriptor() {
        // The empty host and pattern pass the non-null checks, so the default instance meets the
        // constructor's rules even though it names no server.
        this("", DEFAULT_PORT, DEFAULT_TIMEOUT, "", null, false, false, new LdapFailoverServerParameters[0]);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // Same port rule as the constructor, delegated to Assert.isValidPort.
        Assert.isValidPort(port);
        this.port = port;
    }

    public long getConnectionTimeoutMillis() {
        return connectionTimeoutMillis;
    }

    public void setConnectionTimeoutMillis(long connectionTimeoutMillis) {
        Assert.greaterOrEqual(connectionTimeoutMillis, 0L, encodedStrings[9]);
        this.connectionTimeoutMillis = connectionTimeoutMillis;
    }

    public String getUserDNPattern() {
        return userDNPattern;
    }

    public void setUserDNPattern(String userDNPattern) {
        Assert.notNull(userDNPattern);
        this.userDNPattern = userDNPattern;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        // No check, matching the constructor, so null may be stored.
        this.accountTemplate = accountTemplate;
    }

    public boolean getUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public boolean getEmptyPasswordAllowed() {
        return emptyPasswordAllowed;
    }

    public void setEmptyPasswordAllowed(boolean emptyPasswordAllowed) {
        this.emptyPasswordAllowed = emptyPasswordAllowed;
    }

    public LdapFailoverServerParameters[] getFailoverServers() {
        // Returns the stored array itself, so a caller changing its elements changes this
        // descriptor.
        return failoverServers;
    }

    public void setFailoverServers(LdapFailoverServerParameters[] failoverServers) {
        Assert.notNull(failoverServers);
        this.failoverServers = failoverServers;
    }

    @Override
    public String toString() {
        // Host, pattern and template get a trailing apostrophe, and string concatenation prints a
        // null template as null; entries 8, 7, 1, 4, 3, 5, 6 and 2 are used here, while 0 and 9
        // serve only as assertion messages.
        return encodedStrings[8] +
                host + '\'' +
                encodedStrings[7] +
                port +
                encodedStrings[1] +
                connectionTimeoutMillis +
                encodedStrings[4] +
                userDNPattern + '\'' +
                encodedStrings[3] +
                accountTemplate + '\'' +
                encodedStrings[5] +
                useSsl +
                encodedStrings[6] +
                emptyPasswordAllowed +
                encodedStrings[2] +
                ArrayTools.toString(failoverServers) +
                '}';
    }

    private static char[] prepareChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length < 2) {
            // A one-character input is XORed with 0x1d here and with 0x2 in xorDecode.
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x2;
                    break;
                case 1:
                    key = 0x2a;
                    break;
                case 2:
                    key = 0x15;
                    break;
                case 3:
                    key = 0x11;
                    break;
                default:
                    key = 0x1d;
                    break;
            }
            chars[i] = (char) (ch ^ key);
        }
        // Interned so that equal results share one instance.
        return new String(chars).intern();
    }

    /**
     * Holds both the toString labels and the two timeout assertion messages, built once at class
     * load.
     */
    private static final String[] encodedStrings = new String[]{xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars(""))};
}
