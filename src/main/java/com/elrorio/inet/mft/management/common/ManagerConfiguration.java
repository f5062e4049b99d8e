/*
 * Describes how to reach a manager endpoint: host and port, a connection timeout and login
 * credentials. Every constructor and setter checks its value before storing it: strings must be
 * non-null, the port must pass Assert.isValidPort, and the timeout must be at least 0.
 * isSameBinding compares host and port with another instance through NetTools, and toString lists
 * the fields after labels decoded at class load.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.net.NetTools;

@SuppressObfuscation
public class ManagerConfiguration {

    private String host;
    private int port;
    private long connectionTimeout;
    private String username;
    private String password;
    private static final String[] encodedStrings;

    public ManagerConfiguration(String host, int port, long connectionTimeout, String username, String password) {
        Assert.notNull(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        // Zero is accepted, so 0 passes while -1 does not.
        Assert.greaterOrEqual(connectionTimeout, 0L, encodedStrings[0]);
        this.connectionTimeout = connectionTimeout;
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(password);
        this.password = password;
    }

    public ManagerConfiguration() {
        // Delegating here sends the defaults (port 10880, timeout 0, empty username and password)
        // through the same checks as caller-supplied values. The host comes from the table that
        // class initialization fills before any constructor runs.
        this(encodedStrings[1], 10880, 0L, "", "");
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
        Assert.isValidPort(port);
        this.port = port;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // Applies the same lower bound of 0 as the constructor, but passes a different table
        // entry, index 2 instead of 0.
        Assert.greaterOrEqual(connectionTimeout, 0L, encodedStrings[2]);
        this.connectionTimeout = connectionTimeout;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    /**
     * Delegates to NetTools.sameBinding with both host and port pairs. Username, password and
     * timeout play no part. The argument must not be null, because its getters are called
     * directly.
     */
    public boolean isSameBinding(ManagerConfiguration that) {
        return NetTools.sameBinding(getHost(), getPort(), that.getHost(), that.getPort());
    }

    @Override
    public String toString() {
      // The password field's value is not appended. Host, port, timeout and username each follow
      // their own label.
      return encodedStrings[3] + host +
      '\'' + encodedStrings[4] + port +
      encodedStrings[7] + connectionTimeout +
      encodedStrings[6] + username +
      '\'' + encodedStrings[5] +
      '}';
   }

    static {
        String[] strings = new String[8];
        strings[0] = decodeString(xorChars(""));
        strings[1] = decodeString(xorChars(""));
        strings[2] = decodeString(xorChars(""));
        strings[3] = decodeString(xorChars(""));
        strings[4] = decodeString(xorChars(""));
        strings[5] = decodeString(xorChars(""));
        strings[6] = decodeString(xorChars(""));
        strings[7] = decodeString(xorChars(""));
        encodedStrings = strings;
    }

    // Single-character strings get an extra XOR before decoding
    private static char[] xorChars(String key) {
        // A one-character input is XORed with 25 here, and then with 18 at position 0 in
        // decodeString.
        char[] result = key.toCharArray();
        if (result.length < 2) {
            result[0] ^= 25;
        }

        return result;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] value) {
        // The key for position i is KEYS[i % 5]. For example, position 4 uses 25.
        char[] KEYS = {18, 74, 126, 17, 25};
        char[] chars = value;
        int length = value.length;

        for(int i = 0; (length = length) > i; ++i) {
            char c = chars[i];
            int index = i % KEYS.length;
            chars[i] = (char)(c ^ KEYS[index]);
        }

        return (new String(chars)).intern();
    }
}
