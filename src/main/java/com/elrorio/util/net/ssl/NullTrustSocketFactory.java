/*
 * Builds an SSL socket factory whose context has a NullTrustManager as its only trust manager, and
 * forwards every socket request to that context's factory. When an instance is created, the base
 * field initializer calls createContext, which gets an SSLContext for CONTEXT_PROTOCOL, gives it
 * an empty key manager array and initializes it. Each createSocket overload passes its arguments
 * to base unchanged, so all sockets come from that one context.
 */
package com.elrorio.util.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * SocketFactory that creates Sockets working with SSLContext which has TrustManager that trusts everything.
 */
public class NullTrustSocketFactory extends SocketFactory {
    /**
     * Runs during construction, and its checked exceptions are the ones the constructor declares.
     */
    private final SSLSocketFactory base = createContext().getSocketFactory();

    private static final String CONTEXT_PROTOCOL = decryptString(prepareChars(""));

    /**
     * Wraps any failure in building the context in a RuntimeException, so this static method
     * declares no checked exceptions.
     */
    public static SocketFactory getDefault() {
        try {
            return new NullTrustSocketFactory();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public NullTrustSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
    }

    @Override
    public Socket createSocket() throws IOException {
        return base.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return base.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return base.createSocket(host, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int port) throws IOException {
        return base.createSocket(inetAddress, port);
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int port, InetAddress localAddress, int localPort) throws IOException {
        return base.createSocket(inetAddress, port, localAddress, localPort);
    }

    private SSLContext createContext() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance(CONTEXT_PROTOCOL);
        // The empty KeyManager array means this side presents no certificate of its own.
        context.init(
                new KeyManager[0],
                new TrustManager[] { new NullTrustManager() },
                new SecureRandom()
        );
        return context;
    }
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 86;
        }
        return chars;
    }
    // Decodes the XOR-masked string constants.
    private static String decryptString(char[] chars) {
        // Each char is XORed with a key picked by its index mod 5; for example, index 7 gives 7 %
        // 5 = 2 and key 17.
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: chars[i] ^= 43; break;
                case 1: chars[i] ^= 18; break;
                case 2: chars[i] ^= 17; break;
                case 3: chars[i] ^= 15; break;
                default: chars[i] ^= 86;
            }
        }
        return new String(chars).intern();
    }
}
