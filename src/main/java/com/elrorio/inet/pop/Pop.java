package com.elrorio.inet.pop;

import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class Pop implements Serializable {

    /**
     * POP authentication mode.
     */
    protected int authMode;
    /**
     * Timeout (ms) waiting for socket to connect.
     */
    protected int connectTimeout;
    /**
     * POP server input stream.
     */
    protected BufferedInputStream in;
    /**
     * POP server output writer.
     */
    protected PrintWriter out;
    /**
     * POP host address.
     */
    protected String hostname;
    /**
     * POP port number.
     */
    protected int port;
    /**
     * Socket read timeout.
     */
    protected int readTimeout;
    /**
     * Timeout (ms) for socket connect, I/O read.
     */
    protected int timeout;
    private transient PrintStream debugStream;
    private Socket socket;
    private String password;
    private String username;
    private transient Vector listeners;
    private boolean debug;
    private boolean deleteAfterRetrieve;
    private static final int defaultProxyPort = 1080;
    private static final String defaultProxyType;
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyType;
    /**
     * POP3 authentication using "PASS" and "USER" methods.
     */
    public static final int AUTH_PASS = 0;
    /**
     * POP3 authentication using "PASS" and "USER" methods.
     */
    public static final int AUTH_LOGIN = 0;
    /**
     * POP3 authentication using APOP method.
     */
    public static final int AUTH_APOP = 1;
    private static final byte CR = 13;
    private static final byte LF = 10;
    private static final byte DOT = 46;
    private static final String lineEnd;
    public static int flag;
    private static final String[] strings;

    static {
        String[] temp = new String[28];

        defaultProxyType = unscrambleString(scrambleChars(""));
        lineEnd = unscrambleString(scrambleChars(""));
        temp[0] = unscrambleString(scrambleChars(""));
        temp[1] = unscrambleString(scrambleChars(""));
        temp[2] = unscrambleString(scrambleChars(""));
        temp[3] = unscrambleString(scrambleChars(""));
        temp[4] = unscrambleString(scrambleChars(""));
        temp[5] = unscrambleString(scrambleChars(""));
        temp[6] = unscrambleString(scrambleChars(""));
        temp[7] = unscrambleString(scrambleChars(""));
        temp[8] = unscrambleString(scrambleChars(""));
        temp[9] = unscrambleString(scrambleChars(""));
        temp[10] = unscrambleString(scrambleChars(""));
        temp[11] = unscrambleString(scrambleChars(""));
        temp[12] = unscrambleString(scrambleChars(""));
        temp[13] = unscrambleString(scrambleChars(""));
        temp[14] = unscrambleString(scrambleChars(""));
        temp[15] = unscrambleString(scrambleChars(""));
        temp[16] = unscrambleString(scrambleChars(""));
        temp[17] = unscrambleString(scrambleChars(""));
        temp[18] = unscrambleString(scrambleChars(""));
        temp[19] = unscrambleString(scrambleChars(""));
        temp[20] = unscrambleString(scrambleChars(""));
        temp[21] = unscrambleString(scrambleChars(""));
        temp[22] = unscrambleString(scrambleChars(""));
        temp[23] = unscrambleString(scrambleChars(""));
        temp[24] = unscrambleString(scrambleChars(""));
        temp[25] = unscrambleString(scrambleChars(""));
        temp[26] = unscrambleString(scrambleChars(""));
        temp[27] = unscrambleString(scrambleChars(""));
        strings = temp;
    }

    /**
     * Creates an instance of the <code>Pop</code> class.
     */
    public Pop() {
        authMode = AUTH_PASS;
        connectTimeout = 30000;
        debug = false;
        port = 110;
        readTimeout = 30000;
        timeout = 30000;
        deleteAfterRetrieve = false;
        debugStream = System.out;
        listeners = new Vector();
        proxyHost = null;
        proxyPort = 1080;
        proxyType = defaultProxyType;
        proxyUser = null;
        proxyPassword = null;

        LicenseChecker license = new LicenseChecker();
        if (!license.checkLicense()) {
            throw new RuntimeException(license.getMessage());
        }
    }

    /**
     * Creates an instance of the <code>Pop</code> class with the specified hostname, username and password.
     */
    public Pop(final String hostname, final String username, final String password) {
        this();
        this.hostname = hostname;
        this.username = username;
        this.password = password;
    }

    /**
     * Sets the POP authorization mode to either <code>AUTH_PASS</code> (use USER and PASS for POP login),
     * or <code>AUTH_APOP</code> (use APOP for POP login).
     *
     * @param authMode Pop auth mode.
     */
    public void setAuthMode(int authMode) {
        switch (authMode) {
            case AUTH_PASS:
                this.authMode = authMode;
                break;

            case AUTH_APOP:
                this.authMode = authMode;
                if (flag != 0) {
                    this.authMode = AUTH_PASS;
                }
                break;

            default:
                this.authMode = AUTH_PASS;
                break;
        }
    }

    /**
     * Returns the POP authorization mode.
     *
     * @return Pop auth mode.
     */
    public int getAuthMode() {
        return authMode;
    }

    /**
     * Sets the socket connection timeout.
     *
     * @param connectTimeout
     * @see #getConnectTimeout
     */
    public void setConnectTimeout(final int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Returns the socket connection timeout.
     *
     * @return Connection timeout, in milliseconds
     * @see #setTimeout(int)
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Returns <code>true</code> if this POP object is connected to a POP server, or <code>false</code> if it is not.
     *
     * @return Connection status
     */
    public boolean isConnected() {
        return out != null;
    }

    /**
     * Changes the debug mode status.
     * <p/>
     * If <b>true</b> then debugging is turned on, otherwise debugging is turned off.
     *
     * @param debug Debug status
     */
    public void setDebug(final boolean debug) {
        this.debug = debug;
    }

    /**
     * Returns the debug mode status.
     *
     * @return Debug status
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Changes the print stream used for POP debugging messages generated during POP operation.
     * <p/>
     * By default, debugging is sent to standard console output (i.e. <code>System.out</code>). It is the
     * responsibility of the caller to open and close the print stream correctly.
     *
     * @param debugStream A new print stream
     * @see #setDebug(boolean)
     */
    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    /**
     * Returns the debugging stream.
     *
     * @return Debug stream
     * @see #setDebugStream(PrintStream)
     */
    public PrintStream getDebugStream() {
        return debugStream;
    }

    /**
     * Changes the delete mode status.
     * <p/>
     * If <b>true</b> then the messages are deleted from the POP server after they are downloaded (getMessage), otherwise
     * they are left intact.
     *
     * @param delete Delete mode
     */
    public void setDelete(boolean delete) {
        this.deleteAfterRetrieve = delete;
    }

    /**
     * Returns the delete mode status.
     *
     * @return Delete mode
     */
    public boolean isDelete() {
        return deleteAfterRetrieve;
    }

    /**
     * Changes the POP server hostname.
     *
     * @param hostname New POP server hostname
     * @see #getHostname
     * @see #setPort
     * @see #getPort
     */
    public void setHostname(String hostname) {
        synchronized (this) {
            this.hostname = hostname;
        }
    }

    /**
     * Returns the POP server hostname.
     *
     * @return POP server hostname
     * @see #setHostname(String)
     * @see #setPort
     * @see #getPort
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * Returns an EmailMessage object representing a POP server message.
     * <p/>
     * Note that this is a 1 based index, i.e. <b>1</>, <b>2</b>, <b>3</b>, <b>4</b> ...
     *
     * @param index Message index
     * @return Message
     * @see #getMessageCount
     * @see #getMessage(int)
     * @see #getMessageReader
     * @see #getMessageSize
     */
    public EmailMessage getMessage(int index) throws PopException {
        byte[] crlfdotcrlf = {CR, LF, DOT, CR, LF};
        EmailMessage message = null;
        try {
            synchronized (this) {
                // get the message size, so the user knows how much progress was made
                int size = getMessageSize(index);

                ByteArrayOutputStream bais = new ByteArrayOutputStream();

                //write the command
                issueCommand(strings[19] + index, false);

                //read the response
                String response = readLine(in);
                firePopResponse(response);
                debug(response);
                if (response.toLowerCase().startsWith(strings[5])) {
                    throw new PopException(strings[18] + response);
                }

                //read the entire message
                int b;
                int count = 0;
                int pos = 0;

                do {
                    b = in.read();

                    if ((++count % 1024) == 0) {
                        firePopMessageProgress(index, count, size);
                    }
                    if (b == -1) {
                        break;
                    }
                    bais.write(b);

                    if (crlfdotcrlf[pos] == b) {
                        pos++;
                        if (flag == 0) {
                            continue;
                        }
                        AbstractEvent.flipped = !(AbstractEvent.flipped);
                    }

                    if (pos != 0) {
                        pos = 0;
                    }
                    if (crlfdotcrlf[pos] == b) {
                        pos++;
                    }
                }
                while (pos != crlfdotcrlf.length && flag == 0);

                firePopMessageProgress(index, size, size);

                byte temp[] = bais.toByteArray();

                temp = stripDotStuffing(temp);

                if (temp.length > 3) {
                    byte[] msgBytes = new byte[temp.length - 3];
                    System.arraycopy(temp, 0, msgBytes, 0, temp.length - 3);

                    message = new EmailMessage(msgBytes);
                } else {
                    message = new EmailMessage(strings[27].getBytes());
                }

                //close the buffer
                bais.close();

                firePopMessageRetrieved(message);

                if (deleteAfterRetrieve) {
                    deleteMessage(index);
                }
            }
        } catch (MimeException me) {
            throw new PopException(strings[26], me);
        } catch (IOException ioe) {
            throw new PopException(strings[1], ioe);
        }

        return message;
    }

    /**
     * Returns the number of messages present on the POP server.
     *
     * @return Message count
     * @see #getMessage(int)
     * @see #getMessageSize
     */
    public int getMessageCount() throws PopException {
        int numberOfMessages = 0;
        try {
            synchronized (this) {
                issueCommand(strings[15], false);

                String response = readLine(in);
                debug(response);
                firePopResponse(response);

                StringTokenizer st = new StringTokenizer(response);

                String system = st.nextToken();

                if (strings[5].equalsIgnoreCase(system)) {
                    throw new PopException(strings[16] + response);
                }

                try {
                    String nom = st.nextToken().trim();
                    numberOfMessages = Integer.parseInt(nom);
                } catch (Exception nfe) {
                    numberOfMessages = -1;
                }
            }
        } catch (IOException ioe) {
            throw new PopException(strings[1], ioe);
        }

        return numberOfMessages;
    }

    /**
     * Returns a MessgeReader for a POP Server message.
     *
     * @param index Message index
     * @return Message reader
     * @see #getMessageCount
     * @see #getMessage(int)
     * @see #getMessageReader
     * @see #getMessageSize
     */
    public PopMessageReader getMessageReader(int index) throws PopException {
        PopMessageReader mr = null;
        try {
            String command = strings[19] + index;
            issueCommand(command, false);

            String response = readLine(in);
            firePopResponse(response);
            debug(response);

            if (response.toLowerCase().startsWith(strings[5])) {
                throw new PopException(strings[18] + response);
            }

            mr = new PopMessageReader(in);
        } catch (IOException mre) {
            throw new PopException(strings[17]);
        }

        return mr;
    }

    /**
     * Returns the size of a POP Server message.
     *
     * @param index Message index
     * @return Message size
     * @see #getMessageCount
     * @see #getMessage(int)
     * @see #getMessageReader
     */
    public int getMessageSize(int index) throws PopException {
        int mSize;

        try {
            synchronized (this) {
                String command = strings[9] + index;
                issueCommand(command, false);

                String response = readLine(in);
                debug(response);
                firePopResponse(response);

                StringTokenizer st = new StringTokenizer(response);

                String system = st.nextToken();

                if (strings[5].equalsIgnoreCase(system)) {
                    throw new PopException(strings[10] + response);
                }

                try {
                    //this is the number of the message
                    st.nextToken();
                    String nom = st.nextToken().trim();
                    mSize = Integer.parseInt(nom);
                } catch (Exception nfe) {
                    mSize = -1;
                }
            }
        } catch (IOException ioe) {
            throw new PopException(strings[1], ioe);
        }

        return mSize;
    }

    /**
     * Returns an Enumeration of all the email messages currently on the POP server.
     *
     * @return Enumeration of messages
     * @see #getMessage(int)
     */
    public Enumeration getMessages() throws PopException {
        Vector msgs = new Vector();

        synchronized (this) {
            int msgCount = getMessageCount();
            for (int i = 1; i <= msgCount; i++) {
                msgs.addElement(getMessage(i));
                if (flag != 0) {
                    break;
                }
            }
        }

        return msgs.elements();
    }

    /**
     * Changes the POP server password.
     *
     * @param password New POP server password
     * @see #getUsername
     * @see #setUsername
     */
    public void setPassword(String password) {
        synchronized (this) {
            this.password = password;
        }
    }

    /**
     * Changes the POP server port number.
     *
     * @param port New POP server port number
     * @see #getHostname
     * @see #setHostname
     * @see #getPort
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Returns the POP server port number.
     *
     * @return POP server port number
     * @see #getHostname
     * @see #setHostname
     * @see #setPort
     */
    public int getPort() {
        return port;
    }

    /**
     * Sets the read (I/O) timeout.
     *
     * @see #getReadTimeout
     */
    public void setReadTimeout(final int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Returns the read (I/O) timeout.
     *
     * @return Read timeout, in milliseconds
     * @see #setTimeout(int)
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Sets the read (I/O) and connection timeouts.
     *
     * @see #getTimeout
     */
    public void setTimeout(final int timeout) {
        this.timeout = timeout;

        setConnectTimeout(timeout);
        setReadTimeout(timeout);
    }

    /**
     * Returns the I/O and connection timeout.
     *
     * @return Timeout, in milliseconds
     * @see #setTimeout(int)
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Returns the first 'x' lines of an email message.
     *
     * @param index Message index
     * @param lines Number of lines
     * @return Top lines of email message
     */
    public String getTop(int index, int lines) throws PopException {
        String command = strings[21] + index + " " + lines;
        return issueCommandMultiLine(command);
    }

    /**
     * Returns the last token of the server response for the given message.
     *
     * @param index Message index
     * @return UID.
     */
    public String getUid(int index) throws PopException {
        String response = issueCommand(strings[20] + index);

        StringTokenizer st = new StringTokenizer(response);
        while (st.hasMoreTokens()) {
            response = st.nextToken();
            if (flag != 0) {
                break;
            }
        }
        return response;
    }

    /**
     * Changes the POP server username.
     *
     * @param username New username for the POP server
     * @see #setPassword
     */
    public void setUsername(String username) {
        synchronized (this) {
            this.username = username;
        }
    }

    /**
     * Returns the POP server username.
     *
     * @return POP server username
     * @see #setPassword
     */
    public String getUsername() {
        return username;
    }

    /**
     * Set the PROXY authentication login information. Set to null for no authentication. Note that in order to use this
     * information the proxy host and proxy port must also be set.
     *
     * @param user New proxy user name
     * @param pass New proxy password
     * @see #setProxyHost
     */
    public void setProxyAuthentication(String user, String pass) {
        proxyUser = user;
        proxyPassword = pass;
    }

    /**
     * Set the proxy host and proxy port. If the host is set, the proxy will be used for all connections. Note that if
     * proxyHost is set null then the port is irrelevant.
     *
     * @param host New proxy host
     * @param port New proxy port number
     * @see #setProxyAuthentication
     * @see #setProxyType
     * @see #clearProxySettings
     */
    public void setProxyHost(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    /**
     * Set the PROXY type.
     *
     * @param type New proxy type
     * @see #setProxyAuthentication
     * @see #setProxyHost
     */
    public void setProxyType(String type) {
        proxyType = type;
    }

    /**
     * Clear any proxy settings set by setProxyHost, setProxyAuthentication, and setProxyType.<br>
     * <br>
     * Note that the proxyType will be reset to its default.
     *
     * @see #setProxyHost
     * @see #setProxyAuthentication
     * @see #setProxyType
     */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, defaultProxyPort);
        setProxyType(defaultProxyType);
    }

    /**
     * Registers a PopListener (or derived interface) with the POP object.
     *
     * @param listener A class that implements PopListener
     * @see #removePopListener
     */
    public synchronized void addPopListener(PopListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Connects to a POP server.
     *
     * @throws PopException if a POP related error occurs
     * @see #disconnect
     * @see #isConnected
     */
    public void connect() throws PopException {
        try {
            synchronized (this) {
                if (isConnected()) {
                    throw new PopException(strings[11] + hostname + "" + port);
                }

                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(hostname, port, connectTimeout);
                }
                if (proxyHost != null || flag != 0) {
                    socket = TimedSocket.getSocket(hostname, port, connectTimeout,
                            proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }

                if (readTimeout > 0) {
                    socket.setSoTimeout(readTimeout);
                }

                in = new BufferedInputStream(socket.getInputStream());
                out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);

                String message = readLine(in);
                debug(message);

                // depending on auth mode chosen perform auth.
                if (authMode == Pop.AUTH_APOP) {
                    // login using APOP method
                    loginAPOP(message);
                    if (flag != 0) {
                        loginPASS(message);
                    }
                } else {
                    // login using PASS & USER method
                    loginPASS(message);
                }

                firePopConnected();
            }
        } catch (IOException ioe) {
            throw new PopException(strings[1], ioe);
        }

        if (AbstractEvent.flipped) {
            flag++;
        }
    }

    /**
     * Deletes a message from the POP server.
     *
     * @param index Message index
     * @throws PopException if a POP related error occurs
     */
    public void deleteMessage(int index) throws PopException {
        issueCommand(strings[25] + index);
    }

    /**
     * Disconnects from the POP server.
     *
     * @throws PopException if a POP related error occurs
     * @see #connect
     * @see #isConnected
     */
    public void disconnect() throws PopException {
        try {
            synchronized (this) {
                String command = strings[0];
                issueCommand(command, true);
                in.close();
                out.close();

                socket.close();
            }
        } catch (IOException ioe) {
            throw new PopException(strings[1], ioe);
        } catch (NullPointerException npe) {
            throw new PopException(strings[2]);
        } finally // clean up
        {
            out = null;
            in = null;
            socket = null;
            firePopDisconnected();
        }
    }

    /**
     * Issues a POP command to the POP server.
     *
     * @param command POP command
     * @return POP repsonse
     * @see #issueCommand(String, boolean)
     * @see #issueCommandMultiLine
     */
    public String issueCommand(String command) throws PopException {
        return issueCommand(command, true);
    }

    /**
     * Issues a POP3 command to the POP3 server.
     *
     * @param command            POP command
     * @param isResponseExpected false if no response is expected
     * @return POP repsonse
     * @see #issueCommand
     * @see #issueCommandMultiLine(String)
     */
    public String issueCommand(String command, boolean isResponseExpected)
            throws PopException {
        String message = null;

        try {
            synchronized (this) {
                debug(command);

                command = command + lineEnd;
                out.print(command);
                out.flush();

                firePopCommand(command); // fire notify.

                if (isResponseExpected) {
                    message = readLine(in);
                    debug(message);
                    firePopResponse(message);

                    if (!(message.toLowerCase().startsWith(strings[6]))) {
                        throw new PopException(strings[4] + command + strings[3] + message);
                    }
                }
            }
        } catch (IOException ioe) {
            throw new PopException(strings[14] + command, ioe);
        }

        return message;
    }

    /**
     * Issues a POP command to the POP server.
     *
     * @param command POP command
     * @return POP repsonse
     * @see #issueCommand
     * @see #issueCommand(String, boolean)
     */
    public String issueCommandMultiLine(String command) throws PopException {
        StringBuffer messageBuffer = new StringBuffer();

        try {
            synchronized (this) {
                issueCommand(command, false);

                String response = readLine(in);
                debug(response);
                firePopResponse(response);

                if (response.toLowerCase().startsWith(strings[5])) {
                    throw new PopException(strings[4] + command
                            + strings[3] + response);
                }

                if (response.toLowerCase().startsWith(strings[6])) {
                    while (true) {
                        String s = readLine(in);
                        if (s.equals("")) {
                            break;
                        }
                        messageBuffer.append(s);
                        messageBuffer.append(lineEnd);

                        if (flag != 0) {
                            break;
                        }
                    }
                }
            }
        } catch (IOException ioe) {
            throw new PopException(strings[1], ioe);
        }

        return messageBuffer.toString();
    }

    /**
     * UnRegisters a PopListener (or derived interface) with the POP object.
     *
     * @param listener A class that implements PopListener
     * @see #addPopListener
     */
    public synchronized void removePopListener(PopListener listener) {
        if (listeners.contains(listener)) {
            listeners.removeElement(listener);
        }
    }

    /**
     * Prints a line to the debug stream when debugging is on.
     */
    protected void debug(String response) {
        if (debug) {
            if (response.startsWith(strings[8])) {
                this.debugStream.println(strings[7]);
                if (flag == 0) {
                    return;
                }
            }

            this.debugStream.println(response);
        }
    }

    /**
     * Notifies all registered listeners when a POP command is sent.
     *
     * @see PopListener#commandSent(PopCommandEvent event)
     * @see #addPopListener
     * @see #removePopListener
     */
    protected void firePopCommand(String command) {
        Vector listeners = new Vector();
        PopCommandEvent event = new PopCommandEvent(this, command);

        synchronized (this) {
            listeners = (Vector) this.listeners.clone();
        }

        for (int i = 0; i < listeners.size(); i++) {
            ((PopListener) listeners.elementAt(i)).commandSent(event);
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Notifies all registered listeners when the POP object connects to a POP server.
     *
     * @see PopListener#connected(PopConnectedEvent event)
     * @see #addPopListener
     * @see #removePopListener
     */
    protected void firePopConnected() {
        Vector listeners = new Vector();
        PopConnectedEvent event = new PopConnectedEvent(this, getHostname());

        synchronized (this) {
            listeners = (Vector) this.listeners.clone();
        }

        for (int i = 0; i < listeners.size(); i++) {
            ((PopListener) listeners.elementAt(i)).connected(event);
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Notifies all registered listeners when the POP object disconnects from the POP server.
     *
     * @see PopListener#disconnected(PopDisconnectedEvent event)
     * @see #addPopListener
     * @see #removePopListener
     */
    protected void firePopDisconnected() {
        Vector listeners = new Vector();
        PopDisconnectedEvent event = new PopDisconnectedEvent(this, getHostname());

        synchronized (this) {
            listeners = (Vector) this.listeners.clone();
        }

        for (int i = 0; i < listeners.size(); i++) {
            ((PopListener) listeners.elementAt(i)).disconnected(event);
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Notifies all registered listeners while a message is being retrieved.
     *
     * @see PopListener#progress(PopMessageProgressEvent event)
     * @see #addPopListener
     * @see #removePopListener
     */
    protected void firePopMessageProgress(int index, long cur_pos, long total) {
        Vector listeners = new Vector();
        PopMessageProgressEvent event
                = new PopMessageProgressEvent(this, index, cur_pos, total);

        synchronized (this) {
            listeners = (Vector) this.listeners.clone();
        }

        for (int i = 0; i < listeners.size(); i++) {
            ((PopListener) listeners.elementAt(i)).progress(event);
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Notifies all registered listeners after a message is retrieved.
     *
     * @see PopListener#messageRetrieved(PopMessageEvent event)
     * @see #addPopListener
     * @see #removePopListener
     */
    protected void firePopMessageRetrieved(EmailMessage emailMessage) {
        Vector listeners = new Vector();
        PopMessageEvent event = new PopMessageEvent(this, emailMessage);

        synchronized (this) {
            listeners = (Vector) this.listeners.clone();
        }

        for (int i = 0; i < listeners.size(); i++) {
            ((PopListener) listeners.elementAt(i)).messageRetrieved(event);
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Notifies all registered listeners when a POP repsonse is received.
     *
     * @see PopListener#responseReceived(PopResponseEvent event)
     * @see #addPopListener
     * @see #removePopListener
     */
    protected void firePopResponse(String response) {
        Vector listeners = new Vector();
        PopResponseEvent event = new PopResponseEvent(this, response);

        synchronized (this) {
            listeners = (Vector) this.listeners.clone();
        }

        for (int i = 0; i < listeners.size(); i++) {
            ((PopListener) listeners.elementAt(i)).responseReceived(event);
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Perform an APOP login.
     *
     * @param message First message of the initial server greeting
     * @throws PopException if a POP related error occurs
     */
    protected void loginAPOP(String message) throws PopException {
        if (message == null) {
            throw new PopException(strings[12]);
        }

        try {
            int ini = message.indexOf("");
            int end = message.indexOf("", ini);

            // "<132.aaaaa@somewhere>"
            String newString = message.substring(ini, end + 1);

            MD5 md5 = new MD5(newString + password);
            synchronized (this) {
                // reply with the username and the md5 digest of the
                // greeting timestamp followed by the password.
                String command = strings[13] + username + " " + md5.getHash();
                issueCommand(command);
            }
        } catch (IndexOutOfBoundsException iobe) { // Occurs when string isn't found.
            throw new PopException(strings[12]);
        }
    }

    /**
     * Perform a login using the username and password.
     *
     * @param message First message of the initial server greeting
     * @throws PopException is a POP related error occurs
     */
    protected void loginPASS(String message) throws PopException {

        try {
            synchronized (this) {
                String command = strings[23] + username;
                issueCommand(command);

                command = strings[24] + password;
                issueCommand(command);
            }
        } catch (Exception e) {
            throw new PopException(strings[22]);
        }
    }

    /**
     * Reads a line of text up until it encounters a CR/LF.
     *
     * @return String representation of a line of text.
     * @throws IOException if an error occurs while reading the stream.
     */
    protected String readLine(InputStream inputStream) throws IOException {
        int b;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        while (((b = inputStream.read()) != LF) && (b != -1)) {
            if (b != CR) {
                baos.write((byte) b);
                if (flag != 0) {
                    break;
                }
            }
        }

        return baos.toString();
    }

    /**
     * Removes dot stuffing: a doubled dot at the start of a line is reduced to a single dot.
     *
     * @param input Dot stuffed ByteArray.
     * @return Cleaned byte array.
     */
    private static byte[] stripDotStuffing(byte[] input) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte last = (byte) -1, prev = (byte) -1;
        boolean justStartedNewLine = false;

        for (int i = 0; i < input.length; i++) {
            byte cur = input[i];

            if (cur == (byte) '.') {
                if (prev == LF && last == CR) {
                    // a dot right after CR LF starts a line
                    justStartedNewLine = true;
                    baos.write(cur);
                } else if (prev == (byte) '.' && justStartedNewLine) {
                    // the second dot of a stuffed ".." at a line start is dropped
                    justStartedNewLine = false;
                } else {
                    justStartedNewLine = false;
                    baos.write(cur);
                    if (flag != 0) {
                        baos.write(cur);
                    }
                }
            } else {
                // otherwise, set justStartedNewLine=false, and write it out...
                justStartedNewLine = false;
                baos.write(cur);
            }

            last = prev;
            prev = cur;
            if (flag != 0) {
                break;
            }
        }

        return baos.toByteArray();
    }

    private static char[] scrambleChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    private static String unscrambleString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 111);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 95);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 112);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 90);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 29);
                    break;
            }
        }

        return new String(chars).intern();
    }
}
