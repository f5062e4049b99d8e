/*
 * Describes an AFTP server used as a remote resource: its address, timeout, security mode,
 * credentials, key provider, remote directory, log directory and time to live. The full
 * constructor checks name, host, port, security mode and remote directory. The no-argument
 * constructor and the setters used for bean loading check nothing. The copy constructor and copy()
 * call copy() on the remote directory, but the copy shares the same key provider. Visitors reach
 * the descriptor through accept, which calls the Handler's handle method.
 */
package com.elrorio.inet.mft;

import com.elrorio.filetransfer.AftpFileTransfer;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.EnumMap;
import java.util.Map;

/**
 * An AFTP server used as a remote resource (reverse proxy). A bean, as the other resource descriptors,
 * so that the settings' XML writer stores it.
 */
@SuppressObfuscation
public class AftpReverseProxyDescriptor implements RemoteResourceDescriptor<AftpReverseProxyDescriptor.Handler> {

    /** How an AFTP session is protected. */
    public enum SecurityMode {
        /**
         * Each constant wraps the matching AftpFileTransfer mode, so a descriptor's setting maps
         * straight to what the file transfer layer takes.
         */
        NO_PROTECTION(AftpFileTransfer.SecurityMode.NO_PROTECTION),
        AUTHENTICATION_PROTECTED(AftpFileTransfer.SecurityMode.AUTHENTICATION_PROTECTED),
        FULL_TIME_PROTECTED(AftpFileTransfer.SecurityMode.FULL_TIME_PROTECTED);

        private final AftpFileTransfer.SecurityMode fileTransferMode;

        SecurityMode(AftpFileTransfer.SecurityMode fileTransferMode) {
            this.fileTransferMode = fileTransferMode;
        }

        /**
         * Returns the file transfer layer's mode that is paired with this constant in its
         * declaration.
         */
        public AftpFileTransfer.SecurityMode asFileTransferSecurityMode() {
            return fileTransferMode;
        }
    }

    /** The transport an AFTP reverse proxy uses; the settings' XML writer is told of it. */
    public enum TransportType {
    }

    /** Whether a security mode uses a key. */
    public static final Map<SecurityMode, Boolean> KEY_USAGE = new EnumMap<SecurityMode, Boolean>(SecurityMode.class);

    static {
        // Both protected modes map to true and NO_PROTECTION maps to false. Every constant has an
        // entry, so a lookup with any mode never returns null.
        KEY_USAGE.put(SecurityMode.NO_PROTECTION, false);
        KEY_USAGE.put(SecurityMode.AUTHENTICATION_PROTECTED, true);
        KEY_USAGE.put(SecurityMode.FULL_TIME_PROTECTED, true);
    }

    private String name;
    private String host;
    private int port;
    /**
     * Boxed, so unlike port it can be null.
     */
    private Long timeoutMillis;
    private SecurityMode securityMode;
    private String username;
    private String password;
    private boolean usingCredentials;
    private KeyProvider keyProvider;
    /**
     * equals and hashCode dereference this without a null check, so it must stay non-null. Both
     * constructors ensure that; setRemoteDirectory does not.
     */
    private RemoteDirectory remoteDirectory;
    private String logDirectory;
    private Long timeToLive;

    /**
     * Name and host must pass Assert.isValidString and port must pass Assert.isValidPort. Security
     * mode and remote directory must be non-null. Every other argument may be null.
     */
    public AftpReverseProxyDescriptor(String name, String host, int port, Long timeoutMillis, SecurityMode securityMode,
                                      String username, String password, boolean usingCredentials, KeyProvider keyProvider,
                                      RemoteDirectory remoteDirectory, String logDirectory, Long timeToLive) {
        Assert.isValidString(name);
        this.name = name;
        Assert.isValidString(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        this.timeoutMillis = timeoutMillis;
        Assert.notNull(securityMode);
        this.securityMode = securityMode;
        this.username = username;
        this.password = password;
        this.usingCredentials = usingCredentials;
        this.keyProvider = keyProvider;
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
        this.logDirectory = logDirectory;
        this.timeToLive = timeToLive;
    }

    public AftpReverseProxyDescriptor(AftpReverseProxyDescriptor other) {
        // Goes through the checking constructor, so the copied name, host, port, mode and
        // directory are checked again.
        this(other.name, other.host, other.port, other.timeoutMillis, other.securityMode, other.username, other.password,
                other.usingCredentials, other.keyProvider, other.remoteDirectory.copy(), other.logDirectory, other.timeToLive);
    }

    /**
     * Bean constructor. Only securityMode gets a default, NO_PROTECTION, and remoteDirectory gets
     * RemoteDirectory.NULL_DIRECTORY. Name and host stay null and port stays 0 until they are set.
     */
    public AftpReverseProxyDescriptor() {
        securityMode = SecurityMode.NO_PROTECTION;
        remoteDirectory = RemoteDirectory.NULL_DIRECTORY;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public Long getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setTimeoutMillis(Long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public SecurityMode getSecurityMode() {
        return securityMode;
    }

    public void setSecurityMode(SecurityMode securityMode) {
        this.securityMode = securityMode;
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

    public boolean getUsingCredentials() {
        return usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
    }

    public KeyProvider getKeyProvider() {
        return keyProvider;
    }

    public void setKeyProvider(KeyProvider keyProvider) {
        this.keyProvider = keyProvider;
    }

    public RemoteDirectory getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(RemoteDirectory remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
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

    public RemoteResourceDescriptor copy() {
        return new AftpReverseProxyDescriptor(this);
    }

    /**
     * Double dispatch: the Handler type parameter lets a visitor receive this concrete type
     * without a cast.
     */
    public void accept(Handler visitor) throws Exception {
        visitor.handle(this);
    }

    @Override
    public String toString() {
        // Shows only the name, which is null for a bean-built instance that was never named.
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AftpReverseProxyDescriptor that = (AftpReverseProxyDescriptor) o;
        // Identity is name, username, password and remote directory only. Host, port, security
        // mode, timeout and the other fields are ignored, so descriptors for different hosts that
        // share these four values compare equal. The name must be non-null here.
        return name.equals(that.name)
                && (username != null ? username.equals(that.username) : that.username == null)
                && (password != null ? password.equals(that.password) : that.password == null)
                && remoteDirectory.equals(that.remoteDirectory);
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the 31 multiplier, so equal descriptors
        // hash alike. A null username or password adds 0.
        int result = name.hashCode();
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + remoteDirectory.hashCode();
        return result;
    }

    /**
     * Visitor callback for this descriptor type, reached through accept.
     */
    public interface Handler extends RemoteResourceDescriptor.HandlerBase {
        void handle(AftpReverseProxyDescriptor aftp) throws Exception;
    }
}
