/*
 * Bean describing a WebDAV server resource. A public no-argument constructor and getter/setter
 * pairs let it be written out and rebuilt, while the main constructor checks name, host and port
 * and requires a remote directory. copy goes through the copy constructor, which calls copy() on
 * the remote directory. equals and hashCode use only name, username, password and the remote
 * directory, so two descriptors that differ only in host, port or other settings compare equal.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.RemoteDirectory;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

/**
 * A WebDAV server used as a remote resource. A bean, as the other resource descriptors,
 * so that the settings' XML writer stores it.
 */
@SuppressObfuscation
public class WebDavResourceDescriptor implements RemoteResourceDescriptor<WebDavResourceDescriptor.Handler> {

    private String name;
    private String host;
    private int port;
    private String path;
    private String domain;
    private String username;
    private String password;
    private boolean useSsl;
    private boolean usingCredentials;
    private String logDirectory;
    private Long timeToLive;
    private RemoteDirectory remoteDirectory;

    /**
     * Validates only name, host, port and remoteDirectory; path, domain, credentials and
     * logDirectory may be null, and timeToLive is left null.
     */
    public WebDavResourceDescriptor(String name, String host, int port, String path, String domain,
                                    String username, String password, boolean useSsl, boolean usingCredentials,
                                    String logDirectory, RemoteDirectory remoteDirectory) {
        Assert.isValidString(name);
        this.name = name;
        Assert.isValidString(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        this.path = path;
        this.domain = domain;
        this.username = username;
        this.password = password;
        this.useSsl = useSsl;
        this.usingCredentials = usingCredentials;
        this.logDirectory = logDirectory;
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * Goes through the checking constructor, so the source needs a valid name, host and port;
     * timeToLive is set afterwards because that constructor takes none.
     */
    public WebDavResourceDescriptor(WebDavResourceDescriptor other) {
        this(other.name, other.host, other.port, other.path, other.domain, other.username, other.password,
                other.useSsl, other.usingCredentials, other.logDirectory, other.remoteDirectory.copy());
        this.timeToLive = other.timeToLive;
    }

    /**
     * Starts with remoteDirectory at NULL_DIRECTORY instead of null, since equals and hashCode
     * dereference it; name and the other fields stay unset until setters run.
     */
    public WebDavResourceDescriptor() {
        remoteDirectory = RemoteDirectory.NULL_DIRECTORY;
    }

    public String getName() {
        return name;
    }

    /**
     * Setters assign without the constructor's checks, so a bean can hold a null name or an
     * out-of-range port.
     */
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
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

    public boolean getUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public boolean getUsingCredentials() {
        return usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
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
        this.remoteDirectory = remoteDirectory;
    }

    public RemoteResourceDescriptor copy() {
        return new WebDavResourceDescriptor(this);
    }

    /**
     * Double dispatch: the caller holds a RemoteResourceDescriptor, and this call hands the
     * handler the concrete WebDAV type.
     */
    public void accept(Handler visitor) throws Exception {
        visitor.handle(this);
    }

    @Override
    public String toString() {
        // Returns null for a bean whose name was never set.
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WebDavResourceDescriptor that = (WebDavResourceDescriptor) o;
        // Credentials are compared null-safely, but name and remoteDirectory are dereferenced
        // directly, so both must be set on this object.
        return name.equals(that.name)
                && (username != null ? username.equals(that.username) : that.username == null)
                && (password != null ? password.equals(that.password) : that.password == null)
                && remoteDirectory.equals(that.remoteDirectory);
    }

    @Override
    public int hashCode() {
        // Example: name hash h, null username and password, and directory hash d give 31*31*31*h +
        // d = 29791h + d, wrapping on int overflow.
        int result = name.hashCode();
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + remoteDirectory.hashCode();
        return result;
    }

    /**
     * Visitor type that accept expects; any Exception thrown by handle passes out through accept.
     */
    public interface Handler extends RemoteResourceDescriptor.HandlerBase {
        void handle(WebDavResourceDescriptor webDav) throws Exception;
    }
}
