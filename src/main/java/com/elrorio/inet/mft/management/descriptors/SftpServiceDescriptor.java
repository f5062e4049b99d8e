/*
 * Describes a network endpoint by host, port, authenticationType string and keyAlias, as a
 * TransportServiceDescriptor. The constructors only reject nulls, while setHost and setPort apply
 * Assert.isValidString and Assert.isValidPort. Two descriptors are equal when NetTools.sameBinding
 * matches their host and port, so authenticationType and keyAlias play no part in equality or
 * hashing. toString labels the four fields with texts from the messages table.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.net.NetTools;

public class SftpServiceDescriptor implements TransportServiceDescriptor {
    public static final int DEFAULT_PORT = 22;
    public static final String DEFAULT_AUTH = decodeString(toKeyedChars(""));
    public static final String PWD_AND_PK_AUTH = decodeString(toKeyedChars(""));
    public static final String PK_AUTH = decodeString(toKeyedChars(""));
    public static final String PASSWORD_AUTH = decodeString(toKeyedChars(""));
    public static final String PWD_OR_PK_AUTH = decodeString(toKeyedChars(""));
    /**
     * Declared after the constants it lists, so their values are already set when this array is
     * built; moved above them, it would hold nulls.
     */
    public static final String[] SUPPORTED_TYPES = {DEFAULT_AUTH, PK_AUTH, PWD_OR_PK_AUTH, PWD_AND_PK_AUTH};

    private String host;
    private int port;
    private String authenticationType;
    private String keyAlias;

    /**
     * The port is stored here without the range check that setPort applies.
     */
    public SftpServiceDescriptor(String host, int port, String authenticationType, String keyAlias) {
        Assert.notNull(host);
        this.host = host;
        this.port = port;
        Assert.notNull(authenticationType);
        this.authenticationType = authenticationType;
        Assert.notNull(keyAlias);
        this.keyAlias = keyAlias;
    }

    /**
     * Reads the source's private fields directly, so a null sd throws NullPointerException.
     */
    public SftpServiceDescriptor(SftpServiceDescriptor sd) {
        this(sd.host, sd.port, sd.authenticationType, sd.keyAlias);
    }

    /**
     * Defaults to the host text in messages[4], port 22, DEFAULT_AUTH and an empty alias.
     */
    public SftpServiceDescriptor() {
        this(messages[4], DEFAULT_PORT, DEFAULT_AUTH, "");
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        Assert.isValidPort(port);
        this.port = port;
    }

    public String getAuthenticationType() {
        return authenticationType;
    }

    public void setAuthenticationType(String authenticationType) {
        Assert.notNull(authenticationType);
        this.authenticationType = authenticationType;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        Assert.notNull(keyAlias);
        this.keyAlias = keyAlias;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass means a subclass instance never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;

        SftpServiceDescriptor that = (SftpServiceDescriptor) o;

        return NetTools.sameBinding(getHost(), getPort(), that.getHost(), that.getPort());
    }

    /**
     * Uses only host and port, the same fields equals passes to sameBinding; for a host hash of
     * 100 and port 22, this gives 31 * 100 + 22 = 3122.
     */
    public int hashCode() {
        int result = host.hashCode();
        result = 31 * result + port;
        return result;
    }

    /**
     * Quotes close after the host, type and alias, while the port prints bare.
     */
    public String toString() {
      return
        messages[3]+ host + '\''+
        messages[2]+ port +
        messages[1]+ authenticationType + '\''+
        messages[0]+ keyAlias + '\''+
        '}';
    }

    private static final String[] messages = {
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars(""))
    };
    
    private static char[] toKeyedChars(String s) {
        char[] keyedChars = s.toCharArray();
        // Inputs shorter than two chars get element 0 XORed with 'o' before decodeString runs.
        if (keyedChars.length < 2) keyedChars[0] ^= 'o';
        return keyedChars;
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int l = chars.length, i = 0; i < l; i++) {
            // Index 3 gives 3 % 5 = 3 and key 101, and index 5 wraps back to key 42.
            chars[i] ^= (i % 5 == 0) ?  42
                 :(i % 5 == 1) ?  107
                 :(i % 5 == 2) ?  29
                 :(i % 5 == 3) ?  101
                 :111;
        }

        return new String(chars).intern();
    }
}
