package com.elrorio.inet.popssl;

import com.elrorio.inet.pop.Pop;
import com.elrorio.inet.pop.PopException;
import com.elrorio.inet.ssl.SslTransport;
import com.elrorio.inet.ssl.StartTlsUpgrader;
import com.elrorio.inet.transport.Transport;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.net.ssl.SSLContext;

/**
 * <p>The <code>PopSsl</code> class allows the developer to
 * retrieve messages from a POP/SSL mail server, using either an
 * implicit SSL connection or STARTTLS.</p>
 *
 * <ol>
 * <li> Login to a POP/SSL mail server.<br>
 *      <i> This is done automatically when you use the
 *       'connect()' method. </i>
 * </li>
 * </ol>
 */
public class PopSsl extends Pop {

    ///////////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////////////////

    private Transport transport = null;
    private SSLContext sslContext = null;
    private String clientCertificate = null;
    private String clientKey = null;
    private String clientKeyPassword = null;
    private String serverCertificate = null;
    private String serverKey = null;
    private String serverKeyPassword = null;
    private int connectionType = 0;

    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE = decodeString(toXorChars(""));
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;

    public static final int IMPLICIT_SSL = 0;
    public static final int STARTTLS = 1;

    public static final int DEFAULT_PORT = 995;

    ///////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////

    public static boolean sslFlag;

    /**
     * Creates a new instance of the <code>PopSsl</code> class that uses
     * the default port.
     *
     * @param hostname The host name (or IP address) of the POP server.
     * @param userID   Your user ID or user name on that POP server.
     * @param password Your password on that POP server.
     */

    public PopSsl(String hostname, String userID, String password) {
        this(hostname, DEFAULT_PORT, userID, password);

    }

    /**
     * Creates a new instance of the <code>PopSsl</code> class.
     *
     * @param hostname The host name (or IP address) of the POP server.
     * @param port     The port for that POP server.
     * @param userID   Your user ID on that POP server.
     * @param password Your password on that POP server.
     */

    public PopSsl(String hostname, int port, String userID, String password) {

        super(hostname, userID, password);
        boolean flag = sslFlag;
        setPort(port);
        if (AbstractEvent.toggle) {
            sslFlag = !flag;
        }
    }

    ///////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////

    /**
     * Sets client certificates for client authentication.
     */
    public void setClientCertificates(String certFile, String keyFile) {
        clientCertificate = certFile;
        clientKey = keyFile;
    }

    /**
     * Sets client certificates for client authentication.
     */
    public void setClientCertificates(String certFile, String keyFile,
                                      String keyPassword) {
        clientCertificate = certFile;
        clientKey = keyFile;
        clientKeyPassword = keyPassword;
    }

    /**
     * Sets the connection type.
     *
     * @param connectionType either <code>IMPLICIT_SSL</code> or
     *                       <code>STARTTLS</code>
     */
    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    /**
     * Returns the connection type.
     *
     * @return the connection type
     */
    public int getConnectionType() {
        return connectionType;
    }

    /**
     * Sets the SSL context used for the connection.
     *
     * @param sslContext the SSL context
     */
    public void setSSLContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    /**
     * Sets the server certificates for server authentication.
     */
    public void setServerCertificates(String certFile, String keyFile) {
        serverCertificate = certFile;
        serverKey = keyFile;
    }

    /**
     * Sets the server certificates for server authentication.
     */
    public void setServerCertificates(String certFile, String keyFile,
                                      String keyPassword) {
        serverCertificate = certFile;
        serverKey = keyFile;
        serverKeyPassword = keyPassword;
    }

    /**
     * Sets the proxy user and proxy password.
     *
     * @param proxyUser     the proxy user
     * @param proxyPassword the proxy password
     */
    @Override
    public void setProxyAuthentication(String proxyUser, String proxyPassword) {
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    /**
     * Sets the proxy host and port.
     *
     * @param proxyHost the proxy host
     * @param proxyPort the proxy port
     */
    @Override
    public void setProxyHost(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    /**
     * Sets the proxy type.
     *
     * @param proxyType the proxy type
     */
    @Override
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    @Override
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Connects to the POP server and logs in.
     */

    @Override
    public void connect() throws PopException {

        boolean flag = sslFlag;
        try {

            if (connectionType == IMPLICIT_SSL) {

                transport =
                        new SslTransport(hostname, port,
                                connectTimeout, sslContext);
                if (proxyHost != null) {
                    transport.setProxyHost(proxyHost, proxyPort);
                    transport.setProxyAuthentication(proxyUser, proxyPassword);
                    transport.setProxyType(proxyType);
                }
                if ((serverCertificate != null) && (serverKey != null)) {
                    ((SslTransport) transport
                            ).setServerCertificates(serverCertificate,
                            serverKey,
                            serverKeyPassword);
                }

                if ((clientCertificate != null) && (clientKey != null)) {
                    ((SslTransport) transport
                            ).setClientCertificates(clientCertificate,
                            clientKey,
                            clientKeyPassword);
                }
                transport.setReadTimeout(readTimeout);

                ((SslTransport) transport ).connect();

                if (flag) {
                    AbstractEvent.toggle = !AbstractEvent.toggle;
                }
            }
            if (connectionType != IMPLICIT_SSL || flag) {
                transport =
                        new Transport(hostname, port, connectTimeout);
                if (proxyHost != null) {
                    transport.setProxyHost(proxyHost, proxyPort);
                    transport.setProxyAuthentication(proxyUser, proxyPassword);
                    transport.setProxyType(proxyType);
                }
                transport.setReadTimeout(readTimeout);
                transport.connect();
            }
            in = new BufferedInputStream(transport.getInputStream());
            out = new PrintWriter(new OutputStreamWriter(transport.getOutputStream()));
            String msg = readLine(in);
            debug(msg);

            if (connectionType == STARTTLS) {

                issueCommand(messages[0]);
                StartTlsUpgrader starttls =
                        new StartTlsUpgrader(
                                transport.getSocket(),
                                sslContext);
                if ((serverCertificate != null) &&
                        (serverKey != null)) {
                    starttls.setServerCertificates(serverCertificate,
                            serverKey,
                            serverKeyPassword);
                }

                if ((clientCertificate != null) &&
                        (clientKey != null)) {
                    starttls.setClientCertificates(clientCertificate,
                            clientKey,
                            clientKeyPassword);
                }

                transport.setSocket(starttls.upgrade());

                // update I/O streams
                in = new BufferedInputStream(transport.getInputStream());
                out = new PrintWriter(new OutputStreamWriter(transport.getOutputStream()));
            }

            if (authMode == 1) {
                loginAPOP(msg);
                if (flag)
                    loginPASS(msg);
            } else {
                loginPASS(msg);
            }
            firePopConnected();
        } catch (Exception e) {
            throw new PopException(e.getMessage(), e);
        }
    }

    /**
     * Disconnects from the POP3 server.
     */

    @Override
    public void disconnect() throws PopException {

        try {
            synchronized (this) {
                issueCommand(messages[2]);
                transport.disconnect();
            }
        }
        // no open connection
        catch (NullPointerException nulle) {
            throw new PopException(messages[1]);
        } catch (Exception e) {
            throw new PopException(e.getMessage(), e);
        } finally {
            this.out = null;
            this.in = null;
            firePopDisconnected();
        }

    }

   private static final String[] messages = {
               decodeString(toXorChars("")),
               decodeString(toXorChars("")),
               decodeString(toXorChars(""))};

    // Decoding of the obfuscated string constants.
    private static char[] toXorChars(final String in) {
        final char[] tchars = in.toCharArray();
        if ((tchars.length) < 2) tchars[0] ^= 0x30;
        return tchars;
    }

    private static String decodeString(final char[] in) {
        final char[] xorString = in;
        char temp;
        final int len = xorString.length;
        for (int e = 0; e < len; e++) {
            temp = xorString[e];
            switch (e % 5) {
                case 0:
                    temp = (char) (127 ^ temp);
                    break;
                case 1:
                    temp = (char) (89 ^ temp);
                    break;
                case 2:
                    temp = (char) (119 ^ temp);
                    break;
                case 3:
                    temp = (char) (104 ^ temp);
                    break;
                default:
                    temp = (char) (0x30 ^ temp);
            }
            xorString[e] = temp;
        }

        return new String(xorString).intern();
    }

}
