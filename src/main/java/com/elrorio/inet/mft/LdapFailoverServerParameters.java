/*
 * Holds the address of one LDAP failover server as a host name and a port. The full constructor
 * and the setters apply Assert.notNull to the host and Assert.isValidPort to the port. The
 * no-argument constructor passes empty text and DEFAULT_PORT through those same checks, so every
 * construction path validates.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class LdapFailoverServerParameters {

    /**
     * 389 is the standard LDAP port number and is the port a default instance starts with.
     */
    public static final int DEFAULT_PORT = 389;

    private String host;
    private int port;
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare(""))};


    public LdapFailoverServerParameters(String host, int port) {
        // Host is only checked for null, not with isValidString, so empty text is accepted here
        // and by setHost.
        Assert.notNull(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
    }


    /**
     * Yields host "" and port 389.
     */
    public LdapFailoverServerParameters() {
        this("", DEFAULT_PORT);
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


    /**
     * The port is checked before assignment, so a rejected value keeps the previous port.
     */
    public void setPort(int port) {
        Assert.isValidPort(port);
        this.port = port;
    }


    /**
     * Prints the quoted host followed by the port after their labels.
     */
    public String toString() {
        return STRINGS[0] + host + '\'' +
            STRINGS[1] + port +
            '}';
    }


    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x67;
        }
        return chars;
    }


    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

}
