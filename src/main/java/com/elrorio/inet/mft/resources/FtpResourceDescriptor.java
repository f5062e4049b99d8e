/*
 * Describes an FTP server connection: name, host, port, one of three connection types,
 * credentials, passive mode, timeout, key provider, log directory, time to live and remote
 * directory. The full constructor and the setters check name, host, port, connection type and
 * remote directory before storing them. copy goes through the copy constructor, which re-validates
 * and duplicates the remote directory. accept passes the descriptor to a Handler by calling back
 * into it. equals and hashCode use only name, username, password and remote directory.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.RemoteDirectory;
import com.elrorio.inet.mft.ServerKeyProvider;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@SuppressObfuscation
public class FtpResourceDescriptor implements RemoteResourceDescriptor<FtpResourceDescriptor.Handler> {

    /**
     * The three allowed connection types; connectionType must equal one of them, as checked
     * through ALL_TYPES_LIST.
     */
    public static final String REGULAR = decode(prepare(""));
    public static final String IMPLICIT_SSL = decode(prepare(""));
    public static final String EXPLICIT_SSL = decode(prepare(""));

    private static final String[] messages = new String[]{
            decode(prepare("")),
            decode(prepare(""))
    };

    /**
     * Backs both ALL_TYPES_LIST and the accepted values for connectionType.
     */
    public static final String[] ALL_TYPES = {REGULAR, EXPLICIT_SSL, IMPLICIT_SSL};

    /**
     * A fixed-size list view over ALL_TYPES, used for the contains checks in the constructor and
     * in setConnectionType; contains compares with equals.
     */
    private final List ALL_TYPES_LIST = Arrays.asList(ALL_TYPES);

    /**
     * States per connection type whether a key is involved: false for REGULAR and true for both
     * SSL types.
     */
    public static final Map<String, Boolean> KEY_USAGE = CollectionTools.<String, Boolean>map(
            Pair.<String, Boolean>pair(REGULAR, false),
            Pair.<String, Boolean>pair(EXPLICIT_SSL, true),
            Pair.<String, Boolean>pair(IMPLICIT_SSL, true)
    );

    private String name;
    private String host;
    private int port;
    private String connectionType;
    private String username;
    private String password;
    private boolean passive;
    private boolean usingCredentials;
    private long timeout;
    private KeyProvider keyProvider;
    private String logDirectory;
    private Long timeToLive;
    private RemoteDirectory remoteDirectory;

    /**
     * Checks run in this order and throw on the first failure: name, host, port, connection type,
     * then a non-null remote directory. Username, password, flags, timeout, key provider, log
     * directory and time to live are stored as given, with no range check on timeout here.
     */
    public FtpResourceDescriptor(String name, String host, int port, String connectionType, String username, String password,
                                 boolean passive, boolean usingCredentials, long timeout, KeyProvider keyProvider, String logDirectory,
                                 Long timeToLive, RemoteDirectory remoteDirectory) {
        boolean flag = VirtualRemoteFileDescriptor.flag;
        Assert.isValidString(name);
        this.name = name;
        Assert.isValidString(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        Assert.isTrue(ALL_TYPES_LIST.contains(connectionType), messages[0]);
        this.connectionType = connectionType;
        this.username = username;
        this.password = password;
        this.passive = passive;
        this.usingCredentials = usingCredentials;
        this.timeout = timeout;
        this.keyProvider = keyProvider;
        this.logDirectory = logDirectory;
        this.timeToLive = timeToLive;
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
        if (flag) {
            AbstractEvent.stateFlag = !AbstractEvent.stateFlag;
        }
    }

    /**
     * Re-runs the full validation on the source's values. The remote directory is duplicated
     * through copy(), while the key provider and other references are passed unchanged to the new
     * instance.
     */
    public FtpResourceDescriptor(FtpResourceDescriptor other) {
        this(other.name, other.host, other.port, other.connectionType, other.username, other.password, other.passive,
                other.usingCredentials, other.timeout, other.keyProvider, other.logDirectory, other.timeToLive, other.remoteDirectory.copy());
    }

    /**
     * Sets only connectionType and remoteDirectory, so both start non-null. Name, host, username
     * and password stay null and port stays 0 until they are set.
     */
    public FtpResourceDescriptor() {
        connectionType = REGULAR;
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

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        Assert.isTrue(ALL_TYPES_LIST.contains(connectionType), messages[0]);
        this.connectionType = connectionType;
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
     * Rejects negative timeouts; 0 is accepted.
     */
    public void setTimeout(long timeout) {
        Assert.greaterOrEqual(timeout, 0L, messages[1]);
        this.timeout = timeout;
    }

    public boolean getPassive() {
        return passive;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    /**
     * Replaces any current key provider with a new ServerKeyProvider built from the given string.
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
     * Because this goes through the validating copy constructor, the descriptor's name, host, port
     * and type must be valid; otherwise the Assert checks throw.
     */
    public RemoteResourceDescriptor copy() {
        return new FtpResourceDescriptor(this);
    }

    /**
     * Compares the constant with connectionType using equals, so a null connectionType gives false
     * instead of throwing.
     */
    public boolean isRegular() {
        return REGULAR.equals(connectionType);
    }

    public boolean isExplicitSSL() {
        return EXPLICIT_SSL.equals(connectionType);
    }

    public boolean isImplicitSSL() {
        return IMPLICIT_SSL.equals(connectionType);
    }

    /**
     * Visitor double dispatch; any exception from the handler propagates to the caller.
     */
    public void accept(Handler visitor) throws Exception {
        visitor.handle(this);
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Host, port, connection type, timeout, flags and key provider play no part in equality. name
     * and username are dereferenced directly, so on this object they must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FtpResourceDescriptor that = (FtpResourceDescriptor) o;

        return name.equals(that.name) &&
                username.equals(that.username) &&
                !(password != null ? !password.equals(that.password) : that.password != null) &&
                remoteDirectory.equals(that.remoteDirectory);

    }

    /**
     * Combines the same four fields as equals, using the usual multiply-by-31 step, so equal
     * descriptors get equal hashes; a null password contributes 0.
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
            chars[0] ^= 0x20;
        }
        return chars;
    }

    // XORs each char with a rotating 5-value key.
    private static String decode(char[] chars) {
        // The key repeats every five positions; for example, index 3 uses key 6 and index 8 uses
        // key 6 again.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The handler type that accept calls; its handle method may throw any Exception.
     */
    public interface Handler extends RemoteResourceDescriptor.HandlerBase {
        void handle(FtpResourceDescriptor ftp) throws Exception;
    }
}
