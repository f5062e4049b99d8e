/*
 * Holds the host, port and connection timeout used to reach a server management service, and
 * checks each value as it is set. The three-argument constructor and the setters require a
 * non-null host, a valid port and a timeout at or above zero. The no-argument constructor leaves
 * the host null and the port and timeout at zero until the setters are called. Labels built when
 * the class loads supply the text around the values in toString and the label passed to the
 * timeout check.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.net.NetTools;

@SuppressObfuscation
public class ServerManagementServiceConfiguration {
    private String host;
    private int port;
    private long connectionTimeoutMillis;
    private static final String[] labels;

    public ServerManagementServiceConfiguration(String host, int port, long connectionTimeoutMillis) {
        Assert.notNull(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        // The lower bound is 0L, so a timeout of zero is accepted. labels[3] is the label passed
        // with the check.
        Assert.greaterOrEqual(connectionTimeoutMillis, 0L, labels[3]);
        this.connectionTimeoutMillis = connectionTimeoutMillis;
    }

    public ServerManagementServiceConfiguration() {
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
        return this.connectionTimeoutMillis;
    }

    public void setConnectionTimeoutMillis(long connectionTimeoutMillis) {
        Assert.greaterOrEqual(connectionTimeoutMillis, 0L, labels[3]);
        this.connectionTimeoutMillis = connectionTimeoutMillis;
    }

    public boolean isSameBinding(ServerManagementServiceConfiguration other) {
        // Compares only host and port through NetTools.sameBinding, ignoring the timeout, unlike
        // equals. other must be non-null, because its fields are read directly.
        return NetTools.sameBinding(this.host, this.port, other.host, other.port);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            ServerManagementServiceConfiguration that = (ServerManagementServiceConfiguration)o;
            // The primitive timeout and port are compared before the host string.
            if (this.connectionTimeoutMillis != that.connectionTimeoutMillis) {
                return false;
            } else if (this.port != that.port) {
                return false;
            } else {
                return this.host.equals(that.host);
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        int result = this.host.hashCode();
        result = 31 * result + this.port;
        // Folds the 64-bit timeout into 32 bits by XORing its high and low halves. For 5000 the
        // high half is 0, so the timeout contributes 5000.
        result = 31 * result + (int)(this.connectionTimeoutMillis ^ this.connectionTimeoutMillis >>> 32);
        return result;
    }

    public String toString() {
        // The output is labels[1], the host, a quote, labels[0], the port, labels[2], the timeout,
        // and then a closing brace.
        return labels[1] + this.host + '\'' + labels[0] + this.port + labels[2] + this.connectionTimeoutMillis + '}';
    }

    private static char[] toXorChars(String v) {
        char[] chars = v.toCharArray();
        if (chars.length < 2) {
            // Only a one-character value is changed, by XOR with 'D'.
            chars[0] ^= 'D';
        }

        return chars;
    }

    // Reverses the rotating XOR mask applied to stored string constants.
    private static String decodeXorString(char[] data) {
        char[] chars = data;
        int i = 0;

        for (int length = chars.length; i < length; ++i) {
            char x;
            // The key position is i % 5, so index 3 selects 'i'.
            switch (i % 5) {
                case 0:
                    x = ',';
                    break;
                case 1:
                    x = '\u0012';
                    break;
                case 2:
                    x = 'L';
                    break;
                case 3:
                    x = 'i';
                    break;
                default:
                    x = 'D';
            }

            chars[i] = (char) (chars[i] ^ x);
        }

        return (new String(chars)).intern();
    }

    static {
        // The array order fixes the label indexes used by the constructor,
        // setConnectionTimeoutMillis and toString.
        labels = new String[]{decodeXorString(toXorChars("")),
                decodeXorString(toXorChars("")),
                decodeXorString(toXorChars("")),
                decodeXorString(toXorChars(""))};
    }
}
