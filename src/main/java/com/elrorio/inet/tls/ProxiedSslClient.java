/*
 * Client connection that opens a plain socket, either directly or through a proxy via TimedSocket,
 * then upgrades it to TLS with TlsContextConfig. The proxy and store setters only record values,
 * and connect reads them, so they must be set before connecting. connect applies the read timeout
 * and loads key or trust material only when both its path and password are present. It then wraps
 * and handshakes the socket, exposes its streams and calls onConnected. Any failure in connect or
 * disconnect is rethrown as ConnectionException.
 */
package com.elrorio.inet.tls;

import com.elrorio.inet.connection.ConnectionException;
import com.elrorio.inet.connection.SocketConnection;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.event.AbstractEvent;

import javax.net.ssl.SSLContext;

public class ProxiedSslClient extends SocketConnection {
    /**
     * When null, TlsContextConfig builds a context from whatever stores were loaded for that
     * connection.
     */
    private SSLContext sslContext = null;
    private String keyStorePath = null;
    private String keyStorePassword = null;
    private String keyStoreType = null;
    private String trustStorePath = null;
    private String trustStorePassword = null;
    private String trustStoreType = null;
    /**
     * Proxy port used by the constructors and restored by resetProxySettings.
     */
    private static final int defaultProxyPort = 1080;
    private static final String defaultProxyType;
    /**
     * Null means connect opens a direct socket and ignores the other proxy fields.
     */
    private String proxyHost = null;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyType;

    static {
        defaultProxyType = xorDecode(toXorChars(""));
    }

    /**
     * Starts with no proxy host, the default proxy port and type, and no proxy credentials.
     */
    public ProxiedSslClient(String host, int port) {
        super(host, port);
        proxyPort = defaultProxyPort;
        proxyUser = null;
        proxyPassword = null;
        proxyType = defaultProxyType;
    }

    public ProxiedSslClient(String host, int port, SSLContext context) {
        this(host, port);
        sslContext = context;
    }

    /**
     * Delegates with a null context, so one is built from the stores at connect time.
     */
    public ProxiedSslClient(String host, int port, int connectTimeout) {
        this(host, port, connectTimeout, null);
    }

    public ProxiedSslClient(String host, int port, int connectTimeout, SSLContext context) {
        super(host, port, connectTimeout);
        proxyPort = defaultProxyPort;
        proxyUser = null;
        proxyPassword = null;
        proxyType = defaultProxyType;
        sslContext = context;
        if (AbstractEvent.flipped) {
            TlsContextConfig.sequenceCounter++;
        }
    }

    /**
     * Leaves any earlier type in place; a null type becomes the default store type when
     * TlsContextConfig loads the file.
     */
    public void setKeyStore(String path, String pwd) {
        keyStorePath = path;
        keyStorePassword = pwd;
    }

    public void setKeyStoreWithType(String path, String pwd, String type) {
        keyStorePath = path;
        keyStorePassword = pwd;
        keyStoreType = type;
    }

    public void setTrustStore(String path, String pwd) {
        trustStorePath = path;
        trustStorePassword = pwd;
    }

    public void setTrustStoreWithType(String path, String pwd, String type) {
        trustStorePath = path;
        trustStorePassword = pwd;
        trustStoreType = type;
    }

    @Override
    public void setProxyCredentials(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }

    @Override
    public void setProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    @Override
    public void setProxyType(String type) {
        proxyType = type;
    }

    /**
     * After this, connect goes direct, because the proxy host is null, and the port and type are
     * back at their defaults.
     */
    @Override
    public void resetProxySettings() {
        setProxyCredentials(null, null);
        setProxy(null, defaultProxyPort);
        setProxyType(defaultProxyType);
    }

    @Override
    public void connect() throws ConnectionException {
        int i = TlsContextConfig.sequenceCounter;
        try {
            // With no proxy host, the socket goes straight to host and port within connectTimeout.
            if (proxyHost == null) {
                socket = TimedSocket.getSocket(host, port, connectTimeout);
                if (i != 0) {
                    AbstractEvent.flipped = !AbstractEvent.flipped;
                    socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }
            } else {
                socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
            }
            // Only a positive timeout is applied; zero or a negative value leaves the socket's
            // read timeout unchanged.
            if (timeout > 0) {
                socket.setSoTimeout(timeout);
            }
            // A new config is made on every connect, so the store files are read again each time.
            TlsContextConfig config = new TlsContextConfig(socket, sslContext);
            // Both path and password are needed; if either one is null, that store is skipped
            // without error and the default or built-in material is used.
            if (!(keyStorePath == null || keyStorePassword == null)) {
                config.loadKeyManagers(keyStorePath, keyStorePassword, keyStoreType);
            }
            if (!(trustStorePath == null || trustStorePassword == null)) {
                config.loadTrustManagers(trustStorePath, trustStorePassword, trustStoreType);
            }
            // The plain socket is replaced by the handshaken TLS socket, and the streams come from
            // the TLS socket.
            socket = config.wrapSocket();
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            onConnected();
        } catch (Exception e) {
            // Every exception, including store and handshake failures, is wrapped with its own
            // message as the ConnectionException text.
            throw new ConnectionException(e.getMessage(), e);
        }
    }

    @Override
    public void disconnect() throws ConnectionException {
        synchronized (this) {
            try {
                // onDisconnected runs only if close succeeds; a close failure is wrapped instead.
                socket.close();
                onDisconnected();
            } catch (Exception e) {
                throw new ConnectionException(e.getMessage(), e);
            }
        }
    }

    // First step of the XOR string constant decoding.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 84);
        }
        return chars;
    }

    // Second step: XORs each char with a five-value key cycle.
    private static String xorDecode(char[] array) {
        int length = array.length;
        int n = 0;
        while (true) {
            if (length <= n) {
                // The result is interned, so constants with equal text share one String instance.
                return new String(array).intern();
            }
            char c = array[n];
            int key;
            switch (n % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 84;
                    break;
            }
            array[n] = (char) (c ^ key);
            n++;
        }
    }
}
