/*
 * Records one live connection together with the service name, remote user and protocol it was
 * opened under, plus the time the record was built. createStatistics turns that into a
 * ConnectionStatistics snapshot whose duration runs up to the moment of the call. Two records are
 * equal when they wrap equal Connection objects, or when both their local and remote address/port
 * pairs match under NetTools.sameBinding. hashCode looks only at the connection.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ConnectionStatistics;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.net.NetTools;

public class ConnectionRecord {

    public final Connection connection;
    public final String serviceName;
    public final long startTime;
    /**
     * remoteUser is the only non-final field, so it can be replaced after construction, and
     * createStatistics reports whatever value it holds at call time.
     */
    public String remoteUser;
    public final String protocol;

    public ConnectionRecord(Connection connection, String serviceName, String remoteUser, String protocol) {
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        // Wall-clock milliseconds; createStatistics subtracts this from a later reading, so the
        // duration is a plain difference of two clock readings.
        startTime = System.currentTimeMillis();
        Assert.notNull(remoteUser);
        this.remoteUser = remoteUser;
        Assert.notNull(protocol);
        this.protocol = protocol;
    }

    public ConnectionStatistics createStatistics() {
        // Example: a record built at 1000 ms and asked for statistics at 4500 ms reports startTime
        // 1000 and duration 3500.
        long duration = System.currentTimeMillis() - startTime;
        return new ConnectionStatistics(
                serviceName,
                startTime,
                duration,
                connection.getLocalAddress(),
                connection.getLocalPort(),
                connection.getRemoteAddress(),
                connection.getRemotePort(),
                remoteUser,
                protocol
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass()!=o.getClass()) return false;
        ConnectionRecord that = (ConnectionRecord) o;
        // Equal connection objects settle it at once; otherwise the records still match if both
        // endpoint bindings agree.
        return connection.equals(that.connection) || matchesBinding(that);
    }

    private boolean matchesBinding(ConnectionRecord that) {
        return NetTools.sameBinding(
                connection.getLocalAddress(), connection.getLocalPort(),
                that.connection.getLocalAddress(), that.connection.getLocalPort()
        ) && NetTools.sameBinding(
                connection.getRemoteAddress(), connection.getRemotePort(),
                that.connection.getRemoteAddress(), that.connection.getRemotePort()
        );
    }

    @Override
    public int hashCode() {
        // Hashes the connection alone, the same value equals compares first.
        return connection.hashCode();
    }

    @Override
    public String toString() {
        // Interleaves the fields with entries 0 to 4 of strings, which the static block fills
        // before any instance exists.
        return strings[2] + connection + strings[1] + serviceName + '\'' + strings[0] + startTime + strings[4] + remoteUser + '\'' + strings[3] + protocol + '\'' + '}';
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            // Each char is XORed with a key chosen by its index modulo 5, so the keys repeat every
            // five characters; index 7, for example, uses the case-2 key.
            chars[i] ^= xorKey(i);
        }
        return new String(chars).intern();
    }

    private static int xorKey(int i) {
        switch (i % 5) {
            case 0: return 0x08;
            case 1: return 0x09;
            case 2: return 0x0a;
            case 3: return 0x1a;
            default: return 0x50;
        }
    }

    static {
        // All five entries are built before the array is published to strings, which toString
        // reads by index.
        String[] values = new String[5];
        values[0] = fromXorChars(toXorChars(""));
        values[1] = fromXorChars(toXorChars(""));
        values[2] = fromXorChars(toXorChars(""));
        values[3] = fromXorChars(toXorChars(""));
        values[4] = fromXorChars(toXorChars(""));
        strings = values;
    }

    private static final String[] strings;

}
