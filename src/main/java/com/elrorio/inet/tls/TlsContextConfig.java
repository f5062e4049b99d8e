/*
 * Holds TLS settings for one socket that is already connected and turns it into a handshaken
 * SSLSocket. A new instance keeps the given socket and optional SSLContext and starts with the
 * platform default trust managers and no key managers. loadKeyManagers and loadTrustManagers
 * replace those managers from keystore files. wrapSocket builds a context from the current
 * managers only when none was passed in, so loads matter only before wrapSocket and only when the
 * context is null. The shared static sequenceCounter is incremented by ProxiedSslClient and read
 * in its connect.
 */
package com.elrorio.inet.tls;

import com.elrorio.util.Assert;

import java.io.FileInputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class TlsContextConfig {
    protected static final String defaultSslProtocol;
    protected static final String defaultCertAlgorithm;
    protected static final String defaultKeyStoreType;
    protected String sslProtocol;
    protected String certAlgorithm;
    protected String keyStoreType;
    protected String trustStoreType;
    protected KeyManager[] keyManagers;
    protected TrustManager[] trustManagers;
    private Socket socket;
    private SSLContext sslContext;

    public static int sequenceCounter;

    private static final String keyStorePathMessage;

    static {
        defaultSslProtocol = xorDecode(toXorChars(""));
        defaultCertAlgorithm = xorDecode(toXorChars(""));
        defaultKeyStoreType = xorDecode(toXorChars(""));
        keyStorePathMessage = xorDecode(toXorChars(""));
    }

    /**
     * Fields are first set to null and then to the arguments, so the final values are the given
     * socket and context, and either may be null.
     */
    public TlsContextConfig(Socket socket, SSLContext context) {
        sslProtocol = defaultSslProtocol;
        certAlgorithm = defaultCertAlgorithm;
        keyStoreType = defaultKeyStoreType;
        trustStoreType = defaultKeyStoreType;
        keyManagers = null;
        trustManagers = createTrustManagers();
        this.socket = null;
        sslContext = null;
        this.socket = socket;
        sslContext = context;
    }

    /**
     * The context is built lazily here, so manager loads must come before this call.
     */
    public Socket wrapSocket() throws Exception {
        if (sslContext == null) {
            sslContext = createSslContext();
        }
        // The peer name comes from the connected socket's address, which can involve a reverse
        // lookup; autoClose true means closing the SSL socket also closes the original one.
        socket = sslContext.getSocketFactory().createSocket(socket, socket.getInetAddress().getHostName(), socket.getPort(), true);
        ((SSLSocket) socket).startHandshake();
        return socket;
    }

    protected static TrustManager[] createTrustManagers() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            return tmf.getTrustManagers();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Path must be non-null and non-empty and the password non-null; these are checked through
     * Assert before the file is opened. The same password unlocks both the store and its keys, and
     * a null type falls back to the default.
     */
    public void loadKeyManagers(String path, String pwd, String type) throws Exception {
        Assert.notNull(path);
        Assert.isTrue(path.length() > 0, keyStorePathMessage);
        Assert.notNull(pwd);
        keyStoreType = type;
        if (type == null) {
            keyStoreType = defaultKeyStoreType;
        }
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        keyStore.load(new FileInputStream(path), pwd.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(certAlgorithm);
        kmf.init(keyStore, pwd.toCharArray());
        keyManagers = kmf.getKeyManagers();
    }

    /**
     * Same as loadKeyManagers with the default store type.
     */
    public void loadKeyManagersWithDefaultType(String path, String pwd) throws Exception {
        loadKeyManagers(path, pwd, defaultKeyStoreType);
    }

    /**
     * Same checks as loadKeyManagers; a null type falls back to the default, and the trust factory
     * uses certAlgorithm with the loaded store.
     */
    public void loadTrustManagers(String path, String pwd, String type) throws Exception {
        Assert.notNull(path);
        Assert.isTrue(path.length() > 0, keyStorePathMessage);
        Assert.notNull(pwd);
        trustStoreType = type;
        if (type == null) {
            trustStoreType = defaultKeyStoreType;
        }
        KeyStore keyStore = KeyStore.getInstance(trustStoreType);
        keyStore.load(new FileInputStream(path), pwd.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(certAlgorithm);
        tmf.init(keyStore);
        trustManagers = tmf.getTrustManagers();
    }

    /**
     * Same as loadTrustManagers with the default store type.
     */
    public void loadTrustManagersWithDefaultType(String path, String password) throws Exception {
        loadTrustManagers(path, password, defaultKeyStoreType);
    }

    /**
     * Each call returns a new context for sslProtocol with a fresh SecureRandom; null key managers
     * let the providers choose defaults.
     */
    public SSLContext createSslContext() throws Exception {
        SSLContext context = SSLContext.getInstance(sslProtocol);
        context.init(keyManagers, trustManagers, new SecureRandom());
        return context;
    }

    // First step of the XOR string constant decoding.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 67);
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
                    key = 65;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 67;
                    break;
            }
            array[n] = (char) (c ^ key);
            n++;
        }
    }
}
