/*
 * Opens an SSL connection for the request held by the RequestClient superclass, either straight to
 * the URL's host and port or through a tunnel made over a plain socket to an HTTP proxy. connect()
 * parses the URL and writes a request line and one header to the proxy. It reads the reply up to
 * its blank line and checks the status line, then layers an SSLSocket over that same socket. The
 * socket factory is built once, on the first connect, from an SSLContext that uses the key and
 * trust managers filled in by the store setters, so those setters only take effect if they run
 * before that first connect. Registered handshake listeners are attached before the handshake
 * starts, and the negotiated session is kept for getSession().
 */
package com.elrorio.inet.httptunnel;

import com.elrorio.inet.WrappedException;
import com.elrorio.inet.RequestClient;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.event.AbstractEvent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import sun.net.www.protocol.http.HttpURLConnection;

public class HttpTunnelSslSocket extends RequestClient {
    /**
     * Null until connect builds a factory or setSocketFactory supplies one; once set it is reused
     * by every later connect, so later store changes do not reach it.
     */
    private SSLSocketFactory socketFactory;
    /**
     * Assigned only at the end of a successful connect, after the handshake.
     */
    private SSLSession session;
    protected static final String defaultSslProtocol;
    protected static final String defaultCertAlgorithm;
    protected static final String defaultKeyStoreType;
    protected String sslProtocol;
    protected String certAlgorithm;
    private String trustStorePath;
    private String trustStorePassword;
    private String trustStoreType;
    private String keyStorePath;
    private String keyStorePassword;
    private String keyStoreType;
    /**
     * Null until setKeyStore succeeds; a null array passed to SSLContext.init lets the installed
     * providers choose default key managers.
     */
    protected KeyManager[] keyManagers;
    /**
     * Starts as the platform default trust managers and is replaced by setTrustStore; may be null
     * if the default factory could not be built.
     */
    protected TrustManager[] trustManagers;
    /**
     * Listeners copied onto each new SSLSocket in connect; removing one here does not detach it
     * from a socket that already exists.
     */
    private Vector handshakeListeners;

    public static int sequenceCounter;
    /**
     * Text constants built once in the static block and read by index in connect and the store
     * setters, for property names, pieces of the proxy request, the charset name and error
     * messages.
     */
    private static final String[] messageTable;

    static {
        // The thirteen entries are filled in a fixed order, so every index that connect and the
        // setters read always names the same constant.
        String[] array = new String[13];
        int n = 0;
        defaultCertAlgorithm = fromXorChars(toXorChars(""));
        defaultSslProtocol = fromXorChars(toXorChars(""));
        defaultKeyStoreType = fromXorChars(toXorChars(""));
        array[n] = fromXorChars(toXorChars(""));
        n++;
        array[n] = fromXorChars(toXorChars(""));
        n++;
        array[n] = fromXorChars(toXorChars(""));
        n++;
        array[n] = fromXorChars(toXorChars(""));
        n++;
        array[n] = fromXorChars(toXorChars(""));
        n++;
        array[n] = fromXorChars(toXorChars(""));
        n++;
        array[n] = fromXorChars(toXorChars(""));
        n++;
        array[n] = fromXorChars(toXorChars(""));
        n++;
        array[n] = fromXorChars(toXorChars(""));
        n++;
        array[n] = fromXorChars(toXorChars(""));
        n++;
        array[n] = fromXorChars(toXorChars(""));
        n++;
        array[n] = fromXorChars(toXorChars(""));
        n++;
        array[n] = fromXorChars(toXorChars(""));
        messageTable = array;
    }

    /**
     * Starts with the default protocol, algorithm and store types, no key managers and the
     * platform default trust, so connect can run before any setter is called.
     */
    public HttpTunnelSslSocket() {
        socketFactory = null;
        sslProtocol = defaultSslProtocol;
        certAlgorithm = defaultCertAlgorithm;
        trustStorePath = null;
        trustStorePassword = null;
        trustStoreType = defaultKeyStoreType;
        keyStorePath = null;
        keyStorePassword = null;
        keyStoreType = defaultKeyStoreType;
        keyManagers = null;
        trustManagers = createTrustManagers();
        handshakeListeners = new Vector();
    }

    @Override
    protected void connect() throws IOException {
        // The shared counter is read once per call; while it is zero, the proxy reply is read
        // through to its blank line, every listener is attached, and the tunneled path skips the
        // direct-connect block.
        int i = sequenceCounter;
        synchronized (this) {
            // Host and port for both the tunnel request and the SSL socket come from the request
            // URL.
            URLParser parser = new URLParser(request.getUrl());
            String host = parser.getHost();
            int port = parser.getPort();

            // A port of -1 is replaced with 443, the HTTPS port.
            if (port == -1) {
                port = 443;
            }
            // Breaking out of this block after the tunneled socket is made keeps the
            // direct-connect code below from replacing it.
            tunnel: {
                if (request.getProxyHost() != null) {
                    // These are JVM-wide system properties, so every later connection in the
                    // process sees the proxy host and port set here.
                    System.setProperty(messageTable[9], request.getProxyHost());
                    System.setProperty(messageTable[4], new String(new StringBuffer().append("").append(request.getPort()).toString()));
                    // The plain socket to the proxy is opened on request.getPort(), the same value
                    // written to the property above.
                    Socket sck = new Socket(request.getProxyHost(), request.getPort());
                    OutputStream ps = sck.getOutputStream();
                    StringBuffer sb = new StringBuffer();
                    // The request line joins messageTable[8], the target host and port, and
                    // messageTable[3].
                    sb.append(new StringBuffer().append(messageTable[8]).append(host).append("").append(port).append(messageTable[3]).toString());
                    // If a user is set, a header carrying the user name is added; with no user, a
                    // header carrying the platform user agent is added instead.
                    if (request.getUser() != null) {
                        sb.append(new StringBuffer().append(messageTable[6]).append(request.getUser()).append(messageTable[5]).toString());
                        if (i != 0) {
                            AbstractEvent.flipped = !AbstractEvent.flipped;
                            sb.append(new StringBuffer().append(messageTable[6]).append(HttpURLConnection.userAgent).append(messageTable[5]).toString());
                        }
                    } else {
                        sb.append(new StringBuffer().append(messageTable[6]).append(HttpURLConnection.userAgent).append(messageTable[5]).toString());
                    }
                    byte[] data = null;
                    try {
                        // Bytes are encoded with the charset named by messageTable[11], falling
                        // back to the platform default if that charset is unsupported.
                        data = sb.toString().getBytes(messageTable[11]);
                    } catch (UnsupportedEncodingException e) {
                        data = sb.toString().getBytes();
                    }
                    ps.write(data);
                    ps.flush();
                    // Read the proxy reply up to the blank line, keeping only the status line.
                    byte[] result = new byte[200];
                    int index = 0;
                    int response;
                    // marker counts line feeds in a row: a CR leaves it unchanged and any other
                    // byte resets it to zero, so the loop ends at the blank line. For the reply
                    // "HTTP/1.0 200 OK\r\n\r\n", the first LF sets marker to 1, the CR is skipped
                    // and the second LF sets it to 2, which ends the loop.
                    int marker = 0;
                    // Set at the first line feed, so only the status line is stored and header
                    // lines are read and discarded.
                    int finished = 0;
                    InputStream in = sck.getInputStream();
                    while (marker < 2) {
                        response = in.read();
                        // If the stream ends before the blank line arrives, the tunnel fails with
                        // the message from messageTable[7].
                        if (response < 0) {
                            throw new IOException(messageTable[7]);
                        }
                        if (response == 10) {
                            finished = 1;
                            marker++;
                            if (i == 0) {
                                continue;
                            }
                        }
                        if (response != 13) {
                            marker = 0;
                            // Only the first 200 bytes of the status line are kept; longer lines
                            // are cut short before the check below.
                            if (finished == 0 && index < result.length) {
                                result[index++] = (byte) response;
                            }
                        }
                        if (i != 0) {
                            break;
                        }
                    }
                    String respStr = null;
                    try {
                        respStr = new String(result, 0, index, messageTable[11]);
                    } catch (UnsupportedEncodingException e) {
                        respStr = new String(result, 0, index);
                    }
                    // The status line is lowercased before the search, so the expected text in
                    // messageTable[12] is matched without regard to case; if it is missing, the
                    // error names the proxy host and port.
                    if (respStr.toLowerCase().indexOf(messageTable[12]) == -1) {
                        throw new IOException(new StringBuffer().append(messageTable[10]).append(request.getProxyHost()).append("").append(request.getPort()).toString());
                    }
                    // Any failure building the context, such as an unknown protocol name, is
                    // rethrown as an IOException that carries the original message.
                    if (socketFactory == null) {
                        try {
                            socketFactory = createSslContext().getSocketFactory();
                        } catch (Exception e) {
                            throw new IOException(new StringBuffer().append(messageTable[2]).append(e.getMessage()).toString());
                        }
                    }
                    // The SSL socket is layered over the proxy socket with autoClose true, so
                    // closing it also closes the tunnel; the target host and port, not the
                    // proxy's, are given as the peer.
                    socket = (SSLSocket) socketFactory.createSocket(sck, host, port, true);
                    if (i == 0) {
                        break tunnel;
                    }
                }
                // Direct path, taken when no proxy host is set: the factory is built the same way
                // as on the tunneled path.
                if (socketFactory == null) {
                    try {
                        socketFactory = createSslContext().getSocketFactory();
                    } catch (Exception e) {
                        throw new IOException(new StringBuffer().append(messageTable[2]).append(e.getMessage()).toString());
                    }
                }
                socket = (SSLSocket) socketFactory.createSocket(host, port);
            }
            int n = 0;
            // Listeners must be added before startHandshake, or they would miss the completion
            // event for this handshake.
            while (n < handshakeListeners.size()) {
                HandshakeCompletedListener l = (HandshakeCompletedListener) handshakeListeners.get(n);
                ((SSLSocket) socket).addHandshakeCompletedListener(l);
                n++;
                if (i != 0) {
                    break;
                }
            }
            ((SSLSocket) socket).startHandshake();
            // Streams and session are taken only after the handshake, so a handshake failure
            // leaves them as they were.
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            session = ((SSLSocket) socket).getSession();
        }
    }

    /**
     * Returns null until connect has completed a handshake.
     */
    public SSLSession getSession() {
        return session;
    }

    /**
     * Affects only sockets created by later calls to connect.
     */
    public void addHandshakeCompletedListener(HandshakeCompletedListener l) {
        synchronized (this) {
            handshakeListeners.addElement(l);
        }
    }

    public void removeHandshakeCompletedListener(HandshakeCompletedListener l) {
        handshakeListeners.removeElement(l);
    }

    /**
     * A factory set here is used as-is by connect, so the key and trust managers from the store
     * setters are not applied to it.
     */
    public void setSocketFactory(SSLSocketFactory sf) {
        socketFactory = sf;
    }

    public SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }

    public void setTrustStore(String path, String password) throws WrappedException {
        setTrustStoreWithType(path, password, defaultKeyStoreType);
    }

    /**
     * The store file is loaded at once and trust managers are built with certAlgorithm; a null
     * type falls back to the default. Any failure, including a missing file, a wrong password or a
     * null password, is wrapped with messageTable[1].
     */
    public void setTrustStoreWithType(String path, String password, String type) throws WrappedException {
        trustStorePath = path;
        trustStorePassword = password;
        trustStoreType = type;
        if (trustStoreType == null) {
            trustStoreType = defaultKeyStoreType;
        }
        try {
            KeyStore trustStore = KeyStore.getInstance(trustStoreType);
            trustStore.load(new FileInputStream(trustStorePath), trustStorePassword.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(certAlgorithm);
            tmf.init(trustStore);
            trustManagers = tmf.getTrustManagers();
        } catch (Exception ex) {
            throw new WrappedException(messageTable[1], ex);
        }
    }

    public void setKeyStore(String path, String pwd) throws WrappedException {
        setKeyStoreWithType(path, pwd, defaultKeyStoreType);
    }

    /**
     * The same password unlocks both the store and its private keys; a null type falls back to the
     * default, and failures are wrapped with messageTable[0].
     */
    public void setKeyStoreWithType(String path, String pwd, String type) throws WrappedException {
        keyStorePath = path;
        keyStorePassword = pwd;
        keyStoreType = type;
        if (keyStoreType == null) {
            keyStoreType = defaultKeyStoreType;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(new FileInputStream(keyStorePath), keyStorePassword.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(certAlgorithm);
            kmf.init(keyStore, keyStorePassword.toCharArray());
            keyManagers = kmf.getKeyManagers();
        } catch (Exception ex) {
            throw new WrappedException(messageTable[0], ex);
        }
        if (AbstractEvent.flipped) {
            sequenceCounter++;
        }
    }

    /**
     * Initializing the factory with a null KeyStore gives the platform default trust material; a
     * GeneralSecurityException yields null, which SSLContext.init also treats as the default.
     */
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
     * Each call makes a new context for sslProtocol with a fresh SecureRandom and the current
     * manager arrays.
     */
    private SSLContext createSslContext() throws Exception {
        SSLContext context = SSLContext.getInstance(sslProtocol);
        context.init(keyManagers, trustManagers, new SecureRandom());
        return context;
    }

    // First step of the XOR string constant decoding.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 71);
        }
        return chars;
    }

    // Second step: XORs each char with a five-value key cycle.
    private static String fromXorChars(char[] array) {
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
                    key = 8;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 71;
                    break;
            }
            array[n] = (char) (c ^ key);
            n++;
        }
    }

}
