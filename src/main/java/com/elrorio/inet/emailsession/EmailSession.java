package com.elrorio.inet.emailsession;

import com.elrorio.inet.emailclient.EmailClient;
import com.elrorio.inet.smtp.SmtpException;

/**
 * An SMTP session to one server that logs in with a chosen authentication mode:
 * <code>SmtpClient.AUTH_LOGIN</code> (0) or <code>SmtpClient.AUTH_CRAM_MD5</code> (1).
 */
public class EmailSession extends EmailClient {

    /**
     * Stays 0 until setMode is called.
     */
    private int mode;

    public EmailSession(String host, int port) {
        setHost(host);
        setPort(port);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void login(String username, String password) throws SmtpException {
        // Authenticates with the chosen mode instead of the plain login of EmailClient.
        client.authenticate(username, password, mode);
    }
}
