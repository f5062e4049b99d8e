/*
 * Describes one connection as a mutable bean: type, creation time, uptime, both endpoints, user
 * name and path. The full constructor and the setters of the String fields run Assert.notNull,
 * while the no-arg constructor leaves every field at its default for setters to fill. Identity in
 * equals and hashCode rests only on the local and remote address and port, so two records for the
 * same address pair compare equal even when user, path or timings differ. toString joins labels
 * from the static strings table with every field.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class ConnectionStatistics {

    private String type;
    private long creationTime;
    /**
     * Stored apart from creationTime; no method here derives one from the other.
     */
    private long upTimeMillis;
    private String localAddress;
    private int localPort;
    private String remoteAddress;
    private int remotePort;
    private String username;
    private String path;
    private static final String[] strings;

    /**
     * Each String argument goes through Assert.notNull just before it is stored; ports and times
     * are stored without a check, so any int is taken as a port.
     */
    @SuppressWarnings("UnusedDeclaration")
    public ConnectionStatistics(String type, long creationTime, long upTimeMillis, String localAddress, int localPort, String remoteAddress, int remotePort, String username, String path) {
        Assert.notNull(type);
        this.type = type;
        this.creationTime = creationTime;
        this.upTimeMillis = upTimeMillis;
        Assert.notNull(localAddress);
        this.localAddress = localAddress;
        this.localPort = localPort;
        Assert.notNull(remoteAddress);
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(path);
        this.path = path;
    }

    /**
     * Leaves all Strings null; equals and hashCode dereference localAddress and remoteAddress, so
     * those must be set before either is called.
     */
    @SuppressWarnings("UnusedDeclaration")
    public ConnectionStatistics() {
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getType() {
        return type;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setType(String type) {
        Assert.notNull(type);
        this.type = type;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    @SuppressWarnings("UnusedDeclaration")
    public long getUpTimeMillis() {
        return upTimeMillis;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setUpTimeMillis(long upTimeMillis) {
        this.upTimeMillis = upTimeMillis;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getLocalAddress() {
        return localAddress;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setLocalAddress(String localAddress) {
        Assert.notNull(localAddress);
        this.localAddress = localAddress;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getLocalPort() {
        return localPort;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getRemoteAddress() {
        return remoteAddress;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setRemoteAddress(String remoteAddress) {
        Assert.notNull(remoteAddress);
        this.remoteAddress = remoteAddress;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getRemotePort() {
        return remotePort;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getPath() {
        return path;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setPath(String path) {
        Assert.notNull(path);
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this==o) {
            return true;
        }

        // getClass rather than instanceof means a subclass instance never equals a base-class
        // instance.
        if (o==null || getClass()!=o.getClass()) {
            return false;
        }

        ConnectionStatistics that = (ConnectionStatistics)o;

        // type, the two times, username and path are ignored, e.g. two records with the same local
        // and remote addresses and ports but different users are equal.
        return localPort==that.localPort &&
                remotePort==that.remotePort &&
                localAddress.equals(that.localAddress) &&
                remoteAddress.equals(that.remoteAddress);
    }

    @Override
    public int hashCode() {
        // Uses exactly the four fields equals compares, so equal objects get equal hashes;
        // multiplying by 31 mixes each field into the running result, and int overflow simply
        // wraps.
        int result = localAddress.hashCode();
        result = 31*result + localPort;
        result = 31*result + remoteAddress.hashCode();
        result = 31*result + remotePort;
        return result;
    }

    @Override
    public String toString() {
        // Text fields are wrapped in single quotes by the '\'' chars, numeric fields are not.
        return strings[7] + type + '\'' +
                strings[6] + creationTime +
                strings[4] + upTimeMillis +
                strings[0] + localAddress + '\'' +
                strings[3] + localPort +
                strings[2] + remoteAddress + '\'' +
                strings[8] + remotePort +
                strings[1] + username + '\'' +
                strings[5] + path + '\'' +
                '}';
    }

    static {
        // Filled once at class initialization through toKeyedChars and then decodeString, before
        // any toString call can read it.
        strings = new String[]{
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars(""))
        };
    }

    /**
     * Only for arrays shorter than two chars is the first char XORed with the key decodeString
     * uses at positions 4, 9 and so on.
     */
    private static char[] toKeyedChars(String str) {
        char[] data = str.toCharArray();
        int size = data.length;
        if (size<2) {
            int key = 0xf;
            data[0] ^= key;
        }
        return data;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5, then interns the
     * result.
     */
    private static String decodeString(char[] data) {
        for (int i=0, length = data.length; i < length; ++i) {
            int key;
            switch (i%5) {
                case 0:
                    key = 0x54;
                    break;
                case 1:
                    key = 0x42;
                    break;
                case 2:
                    key = 0x8;
                    break;
                case 3:
                    key = 0x74;
                    break;
                default:
                    key = 0xf;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return (new String(data)).intern();
    }

}
