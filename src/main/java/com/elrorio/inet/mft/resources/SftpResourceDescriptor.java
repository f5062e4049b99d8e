/*
 * Describes an SFTP server connection: name, host, port, credentials, timeout, key provider, log
 * directory, time to live and remote directory, plus two flags for adaptive connection and for
 * requiring a reply when starting the subsystem. The full constructor and the setters validate
 * name, host, port and remote directory before storing them. copy goes through the copy
 * constructor, which re-validates and duplicates the remote directory. accept hands the descriptor
 * to a Handler. Equality and hashing use only name, username, password and remote directory.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.RemoteDirectory;
import com.elrorio.inet.mft.ServerKeyProvider;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;

@SuppressObfuscation
public class SftpResourceDescriptor implements RemoteResourceDescriptor<SftpResourceDescriptor.Handler> {

    private String name;
    private String host;
    private int port;
    private String username;
    private String password;
    private boolean usingCredentials;
    private long timeout;
    private KeyProvider keyProvider;
    private String logDirectory;
    private Long timeToLive;
    private RemoteDirectory remoteDirectory;
    private boolean useAdaptiveConnection;
    private boolean startSubsystemReplyRequired;

    /**
     * Built once at class load and used as the assertion message in setTimeout.
     */
    private static final String message = decode(prepare(""));

    /**
     * Checks name, host, port, then a non-null remote directory, throwing on the first failure.
     * Timeout is stored without the non-negative check that setTimeout applies, and credentials,
     * key provider and flags are stored as given.
     */
    public SftpResourceDescriptor(String name, String host, int port, String username, String password,
                                  boolean usingCredentials, long timeout, KeyProvider keyProvider, String logDirectory, Long timeToLive,
                                  RemoteDirectory remoteDirectory, boolean useAdaptiveConnection, boolean startSubsystemReplyRequired) {
        boolean flag = VirtualRemoteFileDescriptor.flag;
        Assert.isValidString(name);
        this.name = name;
        Assert.isValidString(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        this.username = username;
        this.password = password;
        this.usingCredentials = usingCredentials;
        this.timeout = timeout;
        this.keyProvider = keyProvider;
        this.logDirectory = logDirectory;
        this.timeToLive = timeToLive;

        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
        this.useAdaptiveConnection = useAdaptiveConnection;
        this.startSubsystemReplyRequired = startSubsystemReplyRequired;
        if (AbstractEvent.stateFlag) {
            VirtualRemoteFileDescriptor.flag = !flag;
        }
    }

    /**
     * Re-runs validation on the source's values and duplicates the remote directory through
     * copy(). The key provider and strings are passed unchanged, and both connection flags are
     * carried over.
     */
    public SftpResourceDescriptor(SftpResourceDescriptor other) {
        this(other.name, other.host, other.port, other.username, other.password, other.usingCredentials,
                other.timeout, other.keyProvider, other.logDirectory, other.timeToLive, other.remoteDirectory.copy(),
                other.useAdaptiveConnection, other.startSubsystemReplyRequired);
    }

    /**
     * Only remoteDirectory is given a non-null value. Name, host, username and password stay null
     * and port stays 0 until they are set.
     */
    public SftpResourceDescriptor() {
        remoteDirectory = RemoteDirectory.NULL_DIRECTORY;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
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

    public boolean getUsingCredentials() {
        return usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Zero is accepted; any negative value fails the assertion.
     */
    public void setTimeout(long timeout) {
        Assert.greaterOrEqual(timeout, 0L, message);
        this.timeout = timeout;
    }

    /**
     * Builds a new ServerKeyProvider from the key string, replacing whatever provider was set
     * before.
     */
    public void setKey(String key) {
        keyProvider = new ServerKeyProvider(key);
    }

    public KeyProvider getKeyProvider() {
        return keyProvider;
    }

    public void setKeyProvider(KeyProvider keyProvider) {
        this.keyProvider = keyProvider;
    }

    public String getLogDirectory() {
        return logDirectory;
    }

    public void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }

    public Long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(Long timeToLive) {
        this.timeToLive = timeToLive;
    }

    public RemoteDirectory getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(RemoteDirectory remoteDirectory) {
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * Because this goes through the validating copy constructor, an instance whose name or host
     * was never set fails the copy.
     */
    public RemoteResourceDescriptor copy() {
        return new SftpResourceDescriptor(this);
    }

    public boolean isUseAdaptiveConnection() {
        return useAdaptiveConnection;
    }

    public void setUseAdaptiveConnection(boolean useAdaptiveConnection) {
        this.useAdaptiveConnection = useAdaptiveConnection;
    }

    public boolean isStartSubsystemReplyRequired() {
        return startSubsystemReplyRequired;
    }

    public void setStartSubsystemReplyRequired(boolean startSubsystemReplyRequired) {
        this.startSubsystemReplyRequired = startSubsystemReplyRequired;
    }

    /**
     * Visitor callback; any exception thrown by the handler propagates to the caller.
     */
    public void accept(Handler visitor) throws Exception {
        visitor.handle(this);
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Host, port, timeout, key provider and both connection flags are ignored for equality. name
     * and username are dereferenced directly, so they must be non-null on this object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SftpResourceDescriptor that = (SftpResourceDescriptor) o;

        return name.equals(that.name) &&
                username.equals(that.username) &&
                !(password != null ? !password.equals(that.password) : that.password != null) &&
                remoteDirectory.equals(that.remoteDirectory);

    }

    /**
     * Mixes the same four fields as equals, using the usual multiply-by-31 step, so equal
     * descriptors hash alike; a null password adds 0.
     */
    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + username.hashCode();
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + remoteDirectory.hashCode();
        return result;
    }

    // Converts an encoded literal to chars; single-char literals get an extra XOR.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 1;
        }
        return chars;
    }

    // XORs each char with a rotating 5-value key.
    private static String decode(char[] chars) {
        // The key is chosen by index modulo 5; for example, index 2 uses key 66, the same value
        // used at index 0.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The handler type that accept calls; handle may throw any Exception.
     */
    public interface Handler extends RemoteResourceDescriptor.HandlerBase {
        void handle(SftpResourceDescriptor sftp) throws Exception;
    }
}
