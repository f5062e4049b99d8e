/*
 * IMAP client that reaches the server over TLS, either by opening an encrypted socket directly or
 * by upgrading a plain socket after a server command. The setters only store SSL context,
 * certificate, key, connection-type and proxy fields. connect() reads all of these to build the
 * connection, points the inherited input and output streams at it, reads the greeting, logs in and
 * issues a final command whose fixed mailbox becomes current. disconnect() sends two commands and
 * closes the socket, and on every path clears the streams and fires the disconnected event.
 */
package com.elrorio.inet.imapssl;

import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.socket.SocketConnection;
import com.elrorio.inet.ssl.SslSocketBuilder;
import com.elrorio.inet.ssl.SslSocketConnection;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

import javax.net.ssl.SSLContext;

public class ImapSsl extends Imap {

    private SocketConnection connection = null;
    private SSLContext sslContext = null;
    private String clientCertificate = null;
    private String clientKey = null;
    private String clientKeyPassword = null;
    private String serverCertificate = null;
    private String serverKey = null;
    private String serverKeyPassword = null;
    /**
     * Any value other than IMPLICIT_SSL makes connect() open a plain socket, which is upgraded
     * only when the value is STARTTLS.
     */
    private int connectionType = IMPLICIT_SSL;

    private static final int DEFAULT_PROXY_PORT2 = 1080;
    private static final String DEFAULT_PROXY_TYPE2;
      
    /**
     * These proxy fields belong to this class; the overridden proxy setters write them and
     * connect() copies them onto the socket connection.
     */
    private String proxyHost2 = null;
    private int proxyPort2 = DEFAULT_PROXY_PORT2;
    private String proxyUser = null;
    private String proxyPassword2 = null;
    private String proxyType2 = DEFAULT_PROXY_TYPE2;

    public static final int IMPLICIT_SSL = 0;
    public static final int STARTTLS = 1;

    public static final int DEFAULT_PORT = 993;

    public static boolean branchFlag;

    /**
     * Filled once by the static block below. Index 3 is sent before the TLS upgrade, 4 after
     * login, 5 becomes the current mailbox, 2 and 0 are sent on disconnect, and 1 is the error
     * message used when disconnect hits a null.
     */
    private static final String[] commands;


    static {
        DEFAULT_PROXY_TYPE2 = decodeString(toXorChars(""));
    }

    static {
        final String[] cmds = new String[6];
        cmds[0] = decodeString(toXorChars(""));
        cmds[1] = decodeString(toXorChars(""));
        cmds[2] = decodeString(toXorChars(""));
        cmds[3] = decodeString(toXorChars(""));
        cmds[4] = decodeString(toXorChars(""));
        cmds[5] = decodeString(toXorChars(""));
        commands = cmds;
    }

    public ImapSsl(String host, String username, String password) {
        super(host, username, password);
        setPort(DEFAULT_PORT);
    }

    /**
     * The given port replaces the default 993 set by the other constructor.
     */
    public ImapSsl(String host, int port, String username, String password) {
        super(host, username, password);
        boolean flag = branchFlag;
        setPort(port);
        if (AbstractEvent.toggleFlag) {
            branchFlag = !flag;
        }
    }

    public void setClientCertificates(String clientCertificate, String clientKey) {
        this.clientCertificate = clientCertificate;
        this.clientKey = clientKey;
    }

    public void setClientCertificates(String clientCertificate, String clientKey, String clientPassword) {
        this.clientCertificate = clientCertificate;
        this.clientKey = clientKey;
        this.clientKeyPassword = clientPassword;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setSSLContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    public void setServerCertificates(String serverCertificate, String serverKey) {
        this.serverCertificate = serverCertificate;
        this.serverKey = serverKey;
    }

    public void setServerCertificates(String serverCertificate, String serverKey, String serverKeyPassword) {
        this.serverCertificate = serverCertificate;
        this.serverKey = serverKey;
        this.serverKeyPassword = serverKeyPassword;
    }

    @Override
    public void setProxyAuthentication(String proxyUser, String proxyPassword2) {
        this.proxyUser = proxyUser;
        this.proxyPassword2 = proxyPassword2;
    }

    @Override
    public void setProxyHost(String host, int port) {
        proxyHost2 = host;
        proxyPort2 = port;
    }

    @Override
    public void setProxyType(String type) {
        proxyType2 = type;
    }

    /**
     * With a null host, connect() skips all proxy setup; port and type go back to 1080 and the
     * default type.
     */
    @Override
    public void clearProxySettings() {
        this.setProxyAuthentication(null, null);
        this.setProxyHost(null, DEFAULT_PROXY_PORT2);
        this.setProxyType(DEFAULT_PROXY_TYPE2);
    }

    @Override
    public void connect() throws ImapException {
        boolean flag = branchFlag;
        try {
            // The labelled block lets the implicit-TLS branch break out once its SSL socket is
            // open, so the plain-socket code after it runs only in the other mode.
            openConnection: {
                if (connectionType == IMPLICIT_SSL) {
                    connection = new SslSocketConnection(hostname, port, connectTimeout, sslContext);
        
                    if (proxyHost2 != null) {
                        connection.setProxyHost(proxyHost2, proxyPort2);
                        connection.setProxyAuthentication(proxyUser, proxyPassword2);
                        connection.setProxyType(proxyType2);
                    }
         
                    // Certificates are applied only when both certificate and key are set; the key
                    // password may still be null.
                    if (serverCertificate != null && serverKey != null) {
                        ((SslSocketConnection) connection).setServerCertificates(serverCertificate, serverKey, serverKeyPassword);
                    }

                    if (clientCertificate != null && clientKey != null) {
                        ((SslSocketConnection) connection).setClientCertificates(clientCertificate, clientKey, clientKeyPassword);
                    }
        
                    // The read timeout is set before open() so that it also covers the first
                    // reads.
                    connection.setReadTimeout(readTimeout);
        
                    ((SslSocketConnection) connection).open();
                    break openConnection;
                }
                connection = new SocketConnection(hostname, port, connectTimeout);
    
                if (proxyHost2 != null) {
                    connection.setProxyHost(proxyHost2, proxyPort2);
                    connection.setProxyAuthentication(proxyUser, proxyPassword2);
                    connection.setProxyType(proxyType2);
                }
    
                connection.setReadTimeout(readTimeout);
    
                connection.open();
            }
  
            // The streams wrap the opened connection. The greeting line is read and passed to
            // debug before any command is sent.
            input = new BufferedInputStream(connection.getInputStream());
            output = new BufferedOutputStream(connection.getOutputStream());
            fireImapConnected(hostname);

            debug(readLine(input));

            if (connectionType == STARTTLS) {
                issueCommand(commands[3]);

                // The builder wraps the already connected socket, so TLS starts on the same
                // connection after command 3. The streams must then be rebuilt, because the old
                // ones are bound to the plain socket.
                SslSocketBuilder connectionStarttls = new SslSocketBuilder(connection.getSocket(), sslContext);

                if (serverCertificate != null && serverKey != null) {
                    connectionStarttls.setServerCertificates(serverCertificate, serverKey, serverKeyPassword);
                }

                if (clientCertificate != null && clientKey != null) {
                    connectionStarttls.setClientCertificates(clientCertificate, clientKey, clientKeyPassword);
                }

                connection.setSocket(connectionStarttls.createSocket());
                input = new BufferedInputStream(connection.getInputStream());
                output = new BufferedOutputStream(connection.getOutputStream());
            }
    
            // authMode 1 selects the CRAM-MD5 login; any other value logs in with loginPASS.
            if (authMode == 1) {
                loginCRAMMD5();
                if (flag) {
                    loginPASS();
                } 
            } else {
                loginPASS(); 
            }
                   
            issueCommand(commands[4]);
            currentMailbox = commands[5];
        } catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        }
    }

    @Override
    public void disconnect() throws ImapException {
        try {
            // The two commands and the socket close run together under this object's lock.
            synchronized (this) {
                issueCommand(commands[2]);
                issueCommand(commands[0]);
                connection.close();
            }
        } catch (NullPointerException e) {
            throw new ImapException(commands[1]);
        } catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        } finally {
            output = null;
            input = null;
            fireImapDisconnected(hostname);
        }
    }

    private static char[] toXorChars(String str) {
        final char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ 58);
        return chars;
    }

    /**
     * Same scheme as in the other classes, with the five-position key cycle 35, 94, 19, 19, 58.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final int mod = i % 5;
            final char xorChar;
            switch (mod) {
                case 0: xorChar = 35; break;
                case 1: xorChar = 94; break;
                case 2: case 3: xorChar = 19; break;
                default: xorChar = 58;
            }
            chars[i] = (char) (chars[i] ^ xorChar);
        }
        return new String(chars).intern();
    }
}
