/*
 * Connects to an SMTP server over TLS, then greets it with EHLO. connect picks one of two paths by
 * connectionType, and both go through secure. secure wraps a socket in an SSLSocket, checks the
 * server's host name and completes the handshake. It then replaces the socket, input and output
 * fields shared with SmtpClient.
 */
package com.elrorio.inet.smtpssl;

import com.elrorio.inet.smtp.SmtpClient;
import com.elrorio.inet.smtp.SmtpException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An SMTP client that secures its connection with SSL/TLS: either from the start
 * (<code>IMPLICIT_SSL</code>) or by upgrading a plain connection with STARTTLS.
 * The server's certificate is checked against the JVM's trust store.
 */
public class SmtpSslClient extends SmtpClient {

    public static final int IMPLICIT_SSL = 0;

    public static final int STARTTLS = 1;

    /**
     * Any value other than STARTTLS takes the implicit path.
     */
    private int connectionType = IMPLICIT_SSL;

    public SmtpSslClient(String host) {
        super(host);
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public int getConnectionType() {
        return connectionType;
    }

    @Override
    public void connect() throws SmtpException {
        synchronized (this) {
            try {
                if (connectionType == STARTTLS) {
                    super.connect();
                    sendCommand("STARTTLS");
                    // The TLS layer goes over the socket that the plain connect opened; EHLO below
                    // is sent again because a session upgraded with STARTTLS starts afresh.
                    secure(socket);
                } else {
                    Socket plain = new Socket();
                    plain.connect(new InetSocketAddress(host, port), connectTimeout);
                    secure(plain);
                    // The connect event and the greeting read come after the handshake, so the
                    // greeting arrives over TLS.
                    fireConnect(host);
                    readResponse();
                }
                sendCommand("EHLO " + localName());
            } catch (IOException e) {
                throw new SmtpException(e.getMessage(), e);
            }
        }
    }

    private void secure(Socket plain) throws IOException {
        // With autoClose true, closing the SSL socket also closes the plain one.
        SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                .createSocket(plain, host, port, true);
        SSLParameters params = ssl.getSSLParameters();
        // The HTTPS algorithm makes the handshake fail unless the certificate matches host.
        params.setEndpointIdentificationAlgorithm("HTTPS");
        ssl.setSSLParameters(params);
        if (readTimeout > 0) {
            ssl.setSoTimeout(readTimeout);
        }
        ssl.startHandshake();
        socket = ssl;
        input = new BufferedReader(new InputStreamReader(ssl.getInputStream(), "ISO-8859-1"));
        output = new BufferedOutputStream(ssl.getOutputStream());
    }

    /**
     * A non-blank clientName wins; otherwise the local host name is used, or "localhost" when it
     * cannot be resolved.
     */
    private String localName() {
        if (clientName != null && clientName.trim().length() > 0) {
            return clientName;
        }
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            return "localhost";
        }
    }
}
