/*
 * Opens one SMTP connection and logs in, sends and disconnects through it. Host, port (25 unless
 * changed) and security are set before connect, which builds either a plain SmtpClient or an
 * SmtpSslClient set to STARTTLS, applies the port and connects. Login and send work on the client
 * that connect stored, so they need connect to have run first.
 */
package com.elrorio.inet.emailclient;

import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.smtp.SmtpClient;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.inet.smtpssl.SmtpSslClient;

/**
 * Sends e-mail messages through an SMTP server; a secure client upgrades the
 * connection with STARTTLS.
 */
public class EmailClient {

    private String host;
    private int port = 25;
    private boolean secure;
    protected SmtpClient client;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void connect() throws SmtpException {
        if (secure) {
            SmtpSslClient sslClient = new SmtpSslClient(host);
            sslClient.setConnectionType(SmtpSslClient.STARTTLS);
            client = sslClient;
        } else {
            client = new SmtpClient(host);
        }
        client.setPort(port);
        client.connect();
    }

    public void login(String username, String password) throws SmtpException {
        client.login(username, password);
    }

    public void send(EmailMessage message) throws SmtpException {
        client.sendMessage(message);
    }

    public void disconnect() throws SmtpException {
        if (client != null) {
            client.disconnect();
            // Clearing the field makes a second disconnect do nothing until connect runs again.
            client = null;
        }
    }
}
