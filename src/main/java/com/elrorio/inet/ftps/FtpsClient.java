/*
 * Drives an FTP control connection that can run over TLS, sending text commands and reading
 * replies, and hands out sockets for data transfers. Every command is written by sendCommand and
 * answered through readResponse on the current controlSocket. readResponse skips preliminary
 * replies, records the final one and throws FtpException when it is negative. Data sockets come
 * from the current DataConnector: a PassiveConnector made at construction and rebuilt by
 * passive(), or an ActiveConnector made by dataPort(). Transfer methods call openConnection on
 * whichever connector is current. authorize() layers TLS over the plain control socket, and
 * clear() switches back to the saved plain socket.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpCommandEvent;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpResponseEvent;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.ServerSocketUtil;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;
import com.elrorio.util.Timeout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Holds one control connection. Instances come from createUnprotected or createProtected, which
 * differ only in whether the control socket is wrapped in TLS right after it connects.
 */
public class FtpsClient {
    /**
     * Default FTPS control port.
     */
    public static final int DEFAULT_PORT = 21;
    /**
     * Default data port.
     */
    public static final int DEFAULT_DATA_PORT = 0;
    /**
     * Clear data channels.
     */
    public static final char DATA_CLEAR = 'C';
    /**
     * Safe data channels.
     */
    public static final char DATA_SAFE = 'S';
    /**
     * Confidential data level.
     */
    public static final char DATA_CONFIDENTIAL = 'E';
    /**
     * Private data channels.
     */
    public static final char DATA_PRIVATE = 'P';

    /**
     * Byte counts returned by InetAddress.getAddress for the two address families;
     * buildActiveModeData compares against them to pick the argument format.
     */
    private static final int IPV4_ADDRESS_LENGTH = 4;
    private static final int IPV6_ADDRESS_LENGTH = 16;

    /**
     * Session object that supplies the host name, timeout, wire encoding, feature checks and
     * certificate verifier, and receives the command and reply events fired here.
     */
    private Ftps ftps = null;
    /**
     * Currently active control socket
     */
    private Socket controlSocket = null;
    /**
     * Saved plain control socket (before the SSL upgrade). May be null.
     */
    private Socket plainSocket = null;
    /**
     * Saved SSL Socket. May be null
     **/
    private Socket sslSocket = null;
    /**
     * Reader of the control socket's replies, kept so that replies it has read ahead are not lost
     */
    private BufferedReader controlReader = null;
    /**
     * Socket and encoding that the cached controlReader was built for. readResponse rebuilds the
     * reader when either one no longer matches the current socket or the session's wire encoding.
     */
    private Socket controlReaderSocket = null;
    private String controlReaderEncoding = null;
    /**
     * Factory for SSL sockets
     */
    private SSLContext sslContext = null;
    /**
     * Current source of data sockets. passive() and dataPort() replace it and close() sets it to
     * null. The transfer methods use it without a null check, so they need a client that has not
     * been closed.
     */
    private DataConnector dataConnector = null;
    /**
     * Whether newly built data connectors wrap their sockets in TLS. It is set from the
     * constructor's protect flag and by protectionLevel, and read only when a connector is built,
     * so changing it does not affect the connector already in place.
     */
    private boolean dataProtected = false;
    /**
     * Requested extended passive and port modes. When these flags or autoDetectIpv6 are set,
     * passive() and sendActiveCommand overwrite them with the outcome of their detection, so after
     * such a call they hold the mode actually used.
     */
    private boolean useEPSV = false;
    private boolean useEPRT = false;
    /**
     * Host name or address to announce in active mode instead of the control socket's local
     * address; getLocalAddressBytes resolves it with InetAddress.getByName.
     */
    private String portAddress = null;
    /**
     * Null until createDataSocket falls back to its second host after a failed connect. Once it is
     * set, new PassiveConnectors try the session host name first and the address from the reply
     * second.
     */
    protected String serverHost = null;
    /**
     * When true, clear() closes the TLS control socket before switching back to the plain one.
     */
    protected boolean shutdownCCC = true;
    /**
     * When true, passive data sockets are connected, and wrapped in TLS when needed, before the
     * transfer command is sent; otherwise the command is sent first.
     */
    private boolean connectBeforeCommand = false;
    private String[] cipherSuites;
    private FtpsCertificateVerifier certificateVerifier = null;
    /**
     * Final reply seen by readResponse. It is stored before the negative check, so it is still
     * available when that reply made readResponse throw.
     */
    private Response lastResponse = null;

    /**
     * A value of -1 is passed to ConnectionParameters as is for every passive data socket;
     * ActiveConnector sockets do not use these sizes.
     */
    private int sendBufferSize = -1;
    private int receiveBufferSize = -1;

    /**
     * Address that replaces the host part of the server's reply in the non-extended branch of
     * passive(); setNATAddress accepts only values that pass isValidIpv4Address.
     */
    private String natAddress = null;
    /**
     * Proxy settings copied from the ConnectionParameters at construction. They reach only the
     * connectors built by passive(); the connector made in the constructor is built without them.
     */
    private String proxyHost = null;
    private int proxyPort = 1080;
    private String proxyUserId = null;
    private String proxyPassword = null;
    /**
     * Instance initializers run after the class's static block has finished, so strings is already
     * filled here even though it is declared near the end of the class.
     */
    private String proxyType = strings[55];

    private Logger logger = null;

    /**
     * When true, passive() and sendActiveCommand choose the extended modes from the address family
     * and the server's features, even if useEPSV or useEPRT was not requested.
     */
    private boolean autoDetectIpv6 = false;

    public synchronized void setAutoDetectIpv6(boolean value) {
        this.autoDetectIpv6 = value;
    }

    public synchronized boolean getAutoDetectIpv6() {
        return autoDetectIpv6;
    }

    /**
     * Connects with a plain control socket; TLS can be added later with authorize.
     */
    public static FtpsClient createUnprotected(Ftps ftps1, ConnectionParameters ftpConnection, SSLContext sslContext1, String[] cipherSuites1, Logger logger) throws FtpException {
        return new FtpsClient(ftps1, ftpConnection, sslContext1, cipherSuites1, logger, false);
    }

    /**
     * Wraps the control socket in TLS as soon as it connects, and marks data connections as
     * protected from the start.
     */
    public static FtpsClient createProtected(Ftps ftps1, ConnectionParameters ftpConnection, SSLContext sslContext1, String[] cipherSuites1, Logger logger) throws FtpException {
        return new FtpsClient(ftps1, ftpConnection, sslContext1, cipherSuites1, logger, true);
    }

    /**
     * Order matters here. The socket is connected and optionally wrapped first, then the proxy
     * settings, default connector and read timeout are set up, and the server's greeting is read
     * last, so a negative greeting makes construction fail. Any exception, including one raised by
     * the greeting, is rethrown as FtpException carrying its message.
     */
    protected FtpsClient(Ftps ftps1, ConnectionParameters ftpConnection, SSLContext sslContext1, String[] cipherSuites1, Logger logger1, boolean protect) throws FtpException {
        Assert.notNull(ftpConnection);
        Assert.notNull(sslContext1);
        Assert.notNull(logger1);
        this.ftps = ftps1;
        this.logger = logger1;
        this.sslContext = sslContext1;
        this.cipherSuites = cipherSuites1;
        setFtpsCertificateVerifier(ftps.getFtpsCertificateVerifier());
        try {
            controlSocket = ftpConnection.createSocket();
            if (protect)
                controlSocket = upgradeToSsl(controlSocket, true);

            loadProxySettings(ftpConnection);

            // The two branches swap which of the control host and the session host name becomes
            // the connector's first target and which becomes its fallback. This connector uses
            // DEFAULT_DATA_PORT; passive() builds a new one with the port taken from the server's
            // reply.
            if (serverHost != null)
                dataConnector = new PassiveConnector(this,
                        ftps.getHostname(),
                        ftpConnection.getHost(),
                        DEFAULT_DATA_PORT,
                        ftps.getTimeout(),
                        protect,
                        connectBeforeCommand);
            else
                dataConnector = new PassiveConnector(this,
                        ftpConnection.getHost(),
                        ftps.getHostname(),
                        DEFAULT_DATA_PORT,
                        ftps.getTimeout(),
                        protect,
                        connectBeforeCommand);

            this.dataProtected = protect;
            // SO_TIMEOUT bounds each blocking read of a reply, so a silent server makes
            // readResponse fail instead of hanging.
            applyTimeout(controlSocket);
            this.readResponse();
        }
        catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Each close ignores its own exceptions. Setting controlSocket to null makes isClosed true, so
     * sendRequest rejects any further command.
     */
    public void close() {
        closeSocket(controlSocket);
        closeSocket(plainSocket);
        if (dataConnector != null)
            dataConnector.close();
        controlSocket = null;
        plainSocket = null;
        dataConnector = null;
    }

    /**
     * Any exception from close is swallowed, including the NullPointerException raised for a
     * socket that was never set.
     */
    private void closeSocket(Socket socket) {
        try {
            socket.close();
        } catch (Exception ex) {
        }
    }

    public boolean isClosed() {
        return controlSocket == null;
    }

    /**
     * Guard used by sendRequest: after close() it throws IllegalStateException with a fixed
     * message instead of touching a null socket.
     */
    private void checkOpen() {
        if (isClosed())
            throw new IllegalStateException(strings[31]);
    }

    /**
     * Accepts the text when the tokenizer, splitting on the delimiter literal, yields exactly four
     * tokens; the values of the tokens are not examined.
     */
    private boolean isValidIpv4Address(String ip) {
        StringTokenizer tokenizer = new StringTokenizer(ip.substring(0, ip.length()), "", false);
        return tokenizer.countTokens() == 4;
    }

    private void loadProxySettings(ConnectionParameters ftpConnection) {
        proxyHost = ftpConnection.getProxyHost();
        proxyPort = ftpConnection.getProxyPort();
        proxyUserId = ftpConnection.getProxyUserId();
        proxyPassword = ftpConnection.getProxyPassword();
        proxyType = ftpConnection.getProxyType();
    }

    public String getPortAddress() {
        return portAddress;
    }

    public void setPortAddress(String portAddress) {
        this.portAddress = portAddress;
    }

    /**
     * Also pushes the value into the current connector when it is passive, because
     * PassiveConnector keeps its own copy of the flag; an ActiveConnector never reads it.
     */
    public synchronized void setConnectBeforeCommand(boolean value) {
        this.connectBeforeCommand = value;
        if (dataConnector != null && dataConnector instanceof PassiveConnector)
            ((PassiveConnector)dataConnector).setConnectBeforeCommand(connectBeforeCommand);
    }

    /**
     * On a value that fails isValidIpv4Address it throws FtpException with a fixed message and
     * keeps the previous NAT address.
     */
    public void setNATAddress(String address) throws FtpException {
        if (isValidIpv4Address(address))
            this.natAddress = address;
        else throw new FtpException(strings[13]);
    }

    public String getNATAddress() {
        return natAddress;
    }

    public synchronized boolean getConnectBeforeCommand() {
        return connectBeforeCommand;
    }

    /**
     * The instance lock is held across the write and the read, so no other synchronized call on
     * this client can slip a command in between a request and its reply.
     */
    public synchronized Response sendRequest(String command) throws FtpException {
        checkOpen();
        sendCommand(command);
        return readResponse();
    }

    public synchronized Response getLastResponse() {
        return lastResponse;
    }

    /**
     * The command is encoded with the session's wire encoding when one is set and with the
     * platform default otherwise, and EOL is appended. The event fires only after a successful
     * flush. A command beginning with one particular prefix is logged as a fixed message instead
     * of its text. Any failure is logged and rethrown as FtpException.
     */
    public synchronized void sendCommand(String command) throws FtpException {
        Assert.notNull(command);
        try {
            OutputStream out = controlSocket.getOutputStream();
            if (ftps.getWireEncoding() != null)
                out.write((command + EOL).getBytes(ftps.getWireEncoding()));
            else
                out.write((command + EOL).getBytes());
            out.flush();
            this.ftps.fireEvent(new FtpCommandEvent(this.ftps, command));
            if (command != null && command.startsWith(strings[21]))
                logger.info(strings[22]);
            else
                logger.info(command);
        } catch (Exception e) {
            logger.error(e);
            throw new FtpException(e.getMessage(), e);
        }
    }

    public synchronized Response readResponse() throws FtpException {
        try {
            // One BufferedReader is kept per socket, because it may already hold bytes past the
            // reply it returned. It is rebuilt only when authorize or clear has swapped the socket
            // or when the encoding has changed, since the buffered bytes then belong to the old
            // stream.
            if (controlReader == null || controlReaderSocket != controlSocket
                    || !java.util.Objects.equals(controlReaderEncoding, ftps.getWireEncoding())) {
                controlReaderSocket = controlSocket;
                controlReaderEncoding = ftps.getWireEncoding();
                if (ftps.getWireEncoding() != null)
                    controlReader = new BufferedReader(new InputStreamReader(controlSocket.getInputStream(), ftps.getWireEncoding()));
                else
                    controlReader = new BufferedReader(new InputStreamReader(controlSocket.getInputStream()));
            }
            BufferedReader in = controlReader;
            Response response = Response.readFrom(in);
            // Preliminary replies are logged and skipped; only the first reply that is not
            // preliminary fires an event and becomes the result.
            while (response.isPreliminary()) {
                logger.info(response.toString());
                response = Response.readFrom(in);
            }
            ftps.fireEvent(new FtpResponseEvent(this.ftps, response.toString()));
            logger.info(response.toString());
            lastResponse = response;
            // The negative check comes after logging and storing the reply. Its FtpException, like
            // any other failure here, is wrapped in a new FtpException with the same message.
            checkResponse(response);
            return response;
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * A negative reply becomes an FtpException whose message is the reply text; bufferSize relies
     * on that message to recognise a reply it tolerates.
     */
    private static void checkResponse(Response response) throws FtpException {
        if (response.isNegative()) {
            throw new FtpException(response.toString());
        }
    }

    public boolean isShutdownCCC() {
        return shutdownCCC;
    }

    public void setShutdownCCC(boolean shutdownCCC) {
        this.shutdownCCC = shutdownCCC;
    }

    public synchronized void setUseEPSV(boolean value) {
        this.useEPSV = value;
    }

    public synchronized boolean getUseEPSV() {
        return this.useEPSV;
    }

    public synchronized void setUseEPRT(boolean value) {
        this.useEPRT = value;
    }

    public synchronized boolean getUseEPRT() {
        return this.useEPRT;
    }

    /**
     * Sends a constant prefix followed by the argument and returns the final reply; a negative
     * reply throws FtpException.
     */
    public Response userName(String username) throws FtpException {
        Assert.notNull(username);
        return sendRequest(strings[57] + username);
    }

    public Response password(String password) throws FtpException {
        Assert.notNull(password);
        return sendRequest(strings[11] + password);
    }

    /**
     * A null account is not rejected; string concatenation turns it into the text null.
     */
    public void account(String account) throws FtpException {
        sendRequest(strings[63] + account);
    }

    public void changeWorkingDirectory(String pathname) throws FtpException {
        Assert.notNull(pathname);
        sendRequest(strings[6] + pathname);
    }

    public void changeToParentDirectory() throws FtpException {
        sendRequest(strings[20]);
    }

    public void structureMount(String pathname) throws FtpException {
        Assert.notNull(pathname);
        sendRequest(strings[41] + pathname);
    }

    public void reinitialize() throws FtpException {
        sendRequest(strings[37]);
    }

    /**
     * Only FtpException is swallowed. On a closed client checkOpen still throws
     * IllegalStateException.
     */
    public void quit() throws FtpException {
        try {
            sendRequest(strings[53]);
        } catch (FtpException ex) {
            // errors on QUIT are ignored
        }
    }

    /**
     * Tests the text in three stages. If it begins with one of three prefixes and the tail taken
     * near a marker splits into four tokens, it is accepted at once. Otherwise, more than one
     * match of the pattern strings[35] rejects it. With no match the text must split into exactly
     * eight tokens. Finally every character of every token must match the pattern strings[36].
     */
    private boolean isIpv6Address(String address) {
        if (address.startsWith(strings[35]) ||
                address.startsWith(strings[34]) ||
                address.startsWith(strings[33])) {
            String potentialIpv4 = address.substring(address.indexOf("") - 3);
            StringTokenizer tokenizer = new StringTokenizer(potentialIpv4.substring(0, potentialIpv4.length()), "", false);
            if (tokenizer.countTokens() == 4)
                return true;
        }
        Matcher m = Pattern.compile(strings[35]).matcher(address);
        int count = 0;
        while (m.find())
            count++;
        if (count > 1)
            return false;

        StringTokenizer tokenizer = new StringTokenizer(address, "", false);
        Vector list = new Vector();
        while (tokenizer.hasMoreElements())
            list.add(tokenizer.nextToken());

        // With no match the address must have exactly eight groups; a single match allows fewer.
        if (count == 0 && list.size() != 8)
            return false;

        Pattern pattern = Pattern.compile(strings[36]);
        for (int i = 0; i < list.size(); i++) {
            String octet = (String) list.get(i);
            for (int j = 0; j < octet.length(); j++) {
                boolean contains = pattern.matcher(Character.toString(octet.charAt(j))).find();
                if (!contains)
                    return false;
            }
        }
        return true;
    }

    /**
     * The address bytes and argument text are built with the current useEPRT. When extended mode
     * or auto-detection is on, useEPRT is then recomputed from whether the address text passes
     * isIpv6Address or the server reports a feature, combined with isEPRTRequired, and stored, so
     * it also governs later calls. The recomputed flag then chooses which command is sent.
     */
    private void sendActiveCommand() throws FtpException {
        ActiveModeData data = buildActiveModeData();

        if (useEPRT || autoDetectIpv6) {
            boolean isIpv6 = isIpv6Address(data.getHostname());
            if (isIpv6)
                logger.fine(strings[39] + data.getHostname());

            useEPRT = (isIpv6 || ftps.isFeatureSupported(strings[38])) && data.isEPRTRequired();
        }


        if (useEPRT) {
            sendEprtCommand(data.getCommandData());
        } else {
            sendPortCommand(data.getCommandData());
        }
    }

    /**
     * Sends a constant prefix plus the argument; any FtpException reaches the caller unchanged.
     */
    private void sendEprtCommand(String commandData) throws FtpException {
        String command = strings[12] + commandData;
        try {
            sendRequest(command);
        } catch (FtpException ex) {
            throw ex;
        }
    }

    /**
     * Same as sendEprtCommand with the other command prefix.
     */
    private void sendPortCommand(String commandData) throws FtpException {
        String command = strings[45] + commandData;
        try {
            sendRequest(command);
        } catch (FtpException ex) {
            throw ex;
        }
    }

    /**
     * InetAddress.getAddress yields 4 or 16 bytes, so one of the branches always applies. A
     * 16-byte address without useEPRT is rejected with FtpException, because buildPortIpv4Data,
     * the only non-extended builder, is used only for four bytes.
     */
    private ActiveModeData buildActiveModeData() throws FtpException {
        ActiveModeData data = null;
        byte[] addressBytes = getLocalAddressBytes();
        int addressLength = addressBytes.length;
        if (addressLength == IPV6_ADDRESS_LENGTH && !useEPRT)
            throw new FtpException(strings[24]);
        if (addressLength == IPV6_ADDRESS_LENGTH && useEPRT)
            data = buildEprtIpv6Data(addressBytes);
        else if (addressLength == IPV4_ADDRESS_LENGTH && useEPRT)
            data = buildEprtIpv4Data(addressBytes);
        else if (addressLength == IPV4_ADDRESS_LENGTH && !useEPRT)
            data = buildPortIpv4Data(addressBytes);
        return data;
    }

    /**
     * Each byte is printed as an unsigned decimal, since & 0xff turns byte -64 into 192, and the
     * port follows as two decimals, high byte then low byte. Port 50000 becomes 195 and 80,
     * because 195*256+80 = 50000. The cast needs an ActiveConnector, which dataPort installs
     * before it calls sendActiveCommand.
     */
    private ActiveModeData buildPortIpv4Data(byte[] addressBytes) {
        String address = "";
        for (int i = 0; i < addressBytes.length; i++) {
            address += (addressBytes[i] & 0xff) + "";
        }

        int localPort = ((ActiveConnector) dataConnector).getLocalPort();

        String portData = address + Integer.toString(((localPort >> 8) & 0xff)) + "" + Integer.toString(localPort & 0xff);

        return new ActiveModeData(address, portData);
    }

    /**
     * Prints each byte as an unsigned decimal, drops the final character of the joined text, and
     * appends the port as one decimal number from computeLocalPort.
     */
    private ActiveModeData buildEprtIpv4Data(byte[] addressBytes) {
        String address = "";
        for (int i = 0; i < addressBytes.length; i++) {
            address += (addressBytes[i] & 0xff) + "";
        }
        address = address.substring(0, address.length() - 1);
        String data = strings[15] + address + "" + computeLocalPort() + "";
        return new ActiveModeData(address, data);
    }

    /**
     * Each byte becomes exactly two lowercase hex digits: adding 256 forces three digits and
     * substring(1) drops the leading 1, so 0x0a becomes 266, then "10a", then "0a". Bytes are
     * taken in pairs, giving eight groups for 16 bytes. The returned hostname omits the final
     * character of the joined text, while the command data keeps all of it.
     */
    private ActiveModeData buildEprtIpv6Data(byte[] addressBytes) {
        String address = "";
        for (int i = 0; i < addressBytes.length; i += 2) {
            String tmp1 = (Integer.toString((addressBytes[i] & 0xff) + 256, 16)).substring(1);
            String tmp2 = (Integer.toString((addressBytes[i + 1] & 0xff) + 256, 16)).substring(1);
            address += tmp1 + tmp2 + "";
        }
        String hostname = address.substring(0, address.length() - 1);
        String data = strings[60] + address + "" + computeLocalPort() + "";
        return new ActiveModeData(hostname, data);
    }

    /**
     * Splits the listening port into high and low bytes and recombines them, which gives back the
     * same value for every port from 0 to 65535; for 50000 that is 195*256+80.
     */
    private int computeLocalPort() {
        int localPort = ((ActiveConnector) dataConnector).getLocalPort();
        String high = Integer.toString((localPort >> 8) & 0xff);
        String low = Integer.toString(localPort & 0xff);
        return Integer.parseInt(high) * 256 + Integer.parseInt(low);
    }

    /**
     * Pairs the address text that sendActiveCommand checks with isIpv6Address with the argument
     * text sent after the command prefix.
     */
    private class ActiveModeData {
        private String hostname = null;
        private String commandData = null;

        public ActiveModeData(String hostname, String data) {
            this.hostname = hostname;
            this.commandData = data;
        }

        public String getHostname() {
            return hostname;
        }

        public String getCommandData() {
            return commandData;
        }

        /**
         * Consulted by sendActiveCommand as the last condition for keeping extended mode.
         */
        public boolean isEPRTRequired() {
            if (getCommandData().startsWith("")) {
                return true;
            }
            return false;
        }
    }

    /**
     * The previous connector is closed first: an ActiveConnector releases its listening socket,
     * while PassiveConnector.close does nothing. The new listener takes a port in the given range
     * through ServerSocketUtil and uses TLS according to dataProtected at this moment. If
     * sendActiveCommand then fails, the new connector stays installed.
     */
    public synchronized void dataPort(int startPort, int endPort) throws FtpException {
        dataConnector.close();
        dataConnector = new ActiveConnector(startPort, endPort, dataProtected, sslContext);
        sendActiveCommand();
    }

    /*
     * Local address sent with PORT/EPRT: the configured port address if set,
     * otherwise the local address of the control socket (IPv4 or IPv6).
     */
    private byte[] getLocalAddressBytes() throws FtpException {
        byte[] ipAddress = null;
        InetAddress localhost = null;
        try {
            // A configured port address takes precedence even when it names a different family
            // than the control socket; resolution errors surface as FtpException.
            if (getPortAddress() != null)
                ipAddress = InetAddress.getByName(getPortAddress()).getAddress();
            else
                ipAddress = controlSocket.getLocalAddress().getAddress();

        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
        return ipAddress;
    }

    /**
     * TLS for the new connector follows dataProtected. When extended mode or auto-detection is on,
     * the session host name is checked first and, if it is neither address form, resolved before
     * the choice between the two commands is made.
     */
    public synchronized void passive(boolean protect) throws FtpException {
        Response r;
        DataConnector dataConnector1 = null;
        if (useEPSV || autoDetectIpv6) {
            boolean isIpv6 = isIpv6Address(ftps.getHostname());
            boolean isIpv4 = isValidIpv4Address(ftps.getHostname());

            // The lookup runs on a background thread and is polled every millisecond until the
            // Timeout of 1000 is exceeded. On success the session host name is replaced by the
            // resolved address text. The thread is not stopped when time runs out, and any
            // exception in this block is ignored, so detection goes on with the flags found so
            // far.
            if (!isIpv6 && !isIpv4) {
                try {
                    AsyncReverseDNSLookup lookup = new AsyncReverseDNSLookup(ftps.getHostname());
                    Timeout timeout = new Timeout(1000);
                    lookup.start();
                    while (!timeout.isExceeded()) {
                        Thread.sleep(1);
                        if (lookup.resolved) {
                            ftps.setHostname(lookup.hostAddress, false);
                            logger.fine(strings[47] +
                                    (timeout.getValue() - timeout.remainedTime()) + strings[52] +
                                    ftps.getHostname() + "");
                            break;
                        }
                    }
                    if (!lookup.resolved) {
                        String message = strings[48];
                        if (timeout.isExceeded())
                            message += strings[50];
                        logger.fine(message);
                    }
                    isIpv6 = isIpv6Address(ftps.getHostname());
                } catch (Exception ex) {

                }
            }
            // The result is stored in useEPSV, so auto-detection overrides an earlier setUseEPSV
            // and also applies to later calls.
            useEPSV = isIpv6 || ftps.isFeatureSupported(strings[49]);
        }

        if (!useEPSV) {
            r = sendRequest(strings[51]);
        } else {
            r = sendRequest(strings[49]);
        }

        String message = r.getMessage();
        int port;
        String ip;

        // For the reply (192,168,1,5,195,80), the text inside the parentheses is kept, the host
        // comes from the first four fields, and the port is 195*256+80 = 50000. A reply without a
        // parenthesis must split into six tokens as a whole.
        if (!useEPSV) {
            //format PASV
            if (message.indexOf('(') == -1) {
                StringTokenizer tokenizer = new StringTokenizer(message, "", false);
                if (tokenizer.countTokens() != 6)
                    throw new FtpException(strings[46]);
            } else {
                message = message.substring(message.indexOf('(') + 1, message.indexOf(')'));
            }
            // With a NAT address set, the server's four host fields are skipped and the NAT
            // address is used instead; an invalid NAT address throws FtpException.
            if (StringTools.isValidString(natAddress)) {
                if (isValidIpv4Address(natAddress)) {
                    ip = natAddress;
                    //discard 4 comma-separated numbers
                    for (int i = 0; i < 4; i++) {
                        message = message.substring(message.indexOf(',') + 1, message.length());
                    }
                } else {
                    throw new FtpException(strings[13]);
                }
            } else {
                ip = "";
                for (int i = 0; i < 4; i++) {
                    ip += message.substring(0, message.indexOf(","));
                    message = message.substring(message.indexOf(',') + 1, message.length());
                    if (i != 3)
                        ip += "";
                }
            }

            // Port is the fifth field times 256 plus the sixth; a field that is not a number
            // throws NumberFormatException out of this method.
            port = Integer.parseInt(message.substring(0, message.indexOf(','))) * 256 +
                    Integer.parseInt(message.substring(message.indexOf(',') + 1, message.length()));
        } else {
            // In extended mode the host is the control connection's peer address, and only the
            // port is parsed from the message.
            ip = controlSocket.getInetAddress().getHostAddress();
            port = Integer.parseInt(extractEpsvPort(message));
        }

        // The serverHost decision matches createDataSocket's fallback: once set, the session host
        // name is dialled first and the reply address second. Proxy settings are passed only when
        // a proxy host was configured.
        if (serverHost != null) {
            if (proxyHost == null) {
                dataConnector1 = new PassiveConnector(this, ftps.getHostname(), ip, port, ftps.getTimeout(), dataProtected, connectBeforeCommand);
            } else {
                dataConnector1 = new PassiveConnector(this, ftps.getHostname(), ip, port, ftps.getTimeout(), dataProtected, connectBeforeCommand, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
            }
        } else {
            if (proxyHost == null) {
                dataConnector1 = new PassiveConnector(this, ip, ftps.getHostname(), port, ftps.getTimeout(), dataProtected, connectBeforeCommand);
            } else {
                dataConnector1 = new PassiveConnector(this, ip, ftps.getHostname(), port, ftps.getTimeout(), dataProtected, connectBeforeCommand, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
            }
        }

        // The previous connector is replaced without being closed.
        dataConnector = dataConnector1;
    }

    public void transferMode(String modeCode) throws FtpException {
        Assert.notNull(modeCode);
        sendRequest(strings[14] + modeCode);
    }

    public void representationType(String typeCode) throws FtpException {
        Assert.notNull(typeCode);
        sendRequest(strings[43] + typeCode);
    }

    public void fileStructure(char structureCode) throws FtpException {
        sendRequest(strings[54] + structureCode);
    }

    public void allocate(int size) throws FtpException {
        sendRequest(strings[3] + size);
    }

    public void allocate(int size, int max) throws FtpException {
        sendRequest(strings[3] + size + strings[2] + max);
    }

    public void restart(String marker) throws FtpException {
        sendRequest(strings[61] + marker);
    }

    /**
     * openConnection sends the constant prefix plus the path, connects the data socket and reads a
     * reply through readResponse before returning. The caller owns the returned socket and must
     * close it.
     */
    public synchronized Socket retrieve(String pathname) throws FtpException {
        Assert.notNull(pathname, strings[29]);
        return dataConnector.openConnection(strings[30] + pathname);
    }

    public synchronized Socket store(String pathname) throws FtpException {
        Assert.notNull(pathname, strings[29]);
        return dataConnector.openConnection(strings[32] + pathname);
    }

    /**
     * A null path sends a separate command with no argument instead of failing.
     */
    public synchronized Socket storeUnique(String pathname) throws FtpException {
        if (pathname != null) {
            return dataConnector.openConnection(strings[19] + pathname);
        } else {
            return dataConnector.openConnection(strings[18]);
        }
    }

    public synchronized Socket append(String pathname) throws FtpException {
        return dataConnector.openConnection(strings[8] + pathname);
    }

    /**
     * Sends the two requests in order; a negative reply to the first throws before the second is
     * sent.
     */
    public synchronized void rename(String from, String to) throws FtpException {
        Assert.notNull(from);
        Assert.notNull(to);
        sendRequest(strings[26] + from);
        sendRequest(strings[25] + to);
    }

    public void abort() throws FtpException {
        sendRequest(strings[23]);
    }

    public void delete(String pathname) throws FtpException {
        Assert.notNull(pathname);
        sendRequest(strings[58] + pathname);
    }

    public void removeDirectory(String pathname) throws FtpException {
        Assert.notNull(pathname);
        sendRequest(strings[1] + pathname);
    }

    public void makeDirectory(String pathname) throws FtpException {
        Assert.notNull(pathname);
        sendRequest(strings[40] + pathname);
    }

    /**
     * Returns the message text of the final reply.
     */
    public String printWorkingDirectory() throws FtpException {
        Response r = sendRequest(strings[62]);
        return r.getMessage();
    }

    /**
     * An empty path sends the bare command; any other path is appended after a space.
     */
    public synchronized Socket list(String pathname) throws FtpException {
        Assert.notNull(pathname);
        String command = strings[7];
        if (pathname != null && pathname.length() > 0) {
            command += " " + pathname;
        }
        return dataConnector.openConnection(command);
    }

    public synchronized Socket nameList(String pathname) throws FtpException {
        Assert.notNull(pathname);
        String command = strings[56];
        if (pathname.length() > 0) {
            command += " " + pathname;
        }
        return dataConnector.openConnection(command);
    }

    public String siteParameters() throws FtpException {
        Response r = sendRequest(strings[5]);
        return r.getMessage();
    }

    public String system() throws FtpException {
        Response r = sendRequest(strings[42]);
        return r.getMessage();
    }

    public String status(String pathname) throws FtpException {
        Response r = sendRequest(strings[28] + pathname);
        return r.getMessage();
    }

    public String help(String string) throws FtpException {
        Response r = sendRequest(strings[27] + string);
        return r.getMessage();
    }

    public Response noop() throws FtpException {
        return sendRequest(strings[44]);
    }

    /**
     * The plain socket is saved and wrapped only after a positive reply; a rejection throws and
     * leaves the control socket as it was. Wrapping with autoClose false keeps the plain socket
     * open when the TLS layer is closed, which lets clear() return to it. The next readResponse
     * builds a reader for the new socket.
     */
    public synchronized void authorize(String mechanism) throws FtpException {
        sendRequest(strings[59] + mechanism);
        plainSocket = controlSocket;
        controlSocket = upgradeToSsl(controlSocket, false);
    }

    /**
     * Finds the port field from the positions of the delimiter literals, taking the end of the
     * message when there is no closing marker. The text after the start position is tokenized and
     * its first token returned. A message with neither marker throws FtpException with a fixed
     * message.
     */
    private String extractEpsvPort(String data) throws FtpException {
        int startPosition = 0;
        int endPosition = 0;
        if (data.indexOf("") != -1) {
            startPosition = data.indexOf("");
            endPosition = data.indexOf("");
        } else if (data.indexOf("") != -1) {
            startPosition = data.indexOf("");
            endPosition = data.length();
        } else {
            throw new FtpException(strings[10]);
        }
        String s = data.substring(startPosition + 1, endPosition);
        StringTokenizer tokenizer = new StringTokenizer(s.substring(0, s.length()), "", false);
        String port = tokenizer.nextToken();
        return port;
    }

    /**
     * The TLS layer goes over an existing connected socket, using its peer host name and port. It
     * runs in client mode. The verifier checks the session only while it has not yet authorized,
     * and getSession starts the handshake if none has run. Cipher suites are applied after that
     * step. autoClose decides whether closing the TLS socket also closes the one beneath it.
     */
    private Socket upgradeToSsl(Socket socket, boolean autoClose) throws FtpException {
        SSLSocketFactory sslFactory = sslContext.getSocketFactory();
        String host = socket.getInetAddress().getHostName();
        int port = socket.getPort();
        try {
            SSLSocket sslSocket = (SSLSocket) sslFactory.createSocket(socket, host, port, autoClose);
            sslSocket.setUseClientMode(true);
            if (certificateVerifier != null) {
                if (!certificateVerifier.authorized()) {
                    certificateVerifier.verify(sslSocket.getSession());
                }
            }
            //apply ciphers if any
            if (cipherSuites != null)
                sslSocket.setEnabledCipherSuites(cipherSuites);
            return sslSocket;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * The reply must be read on the TLS socket before restoreControlSocket switches streams, which
     * is why the request comes first.
     */
    public void clear() throws FtpException {
        sendRequest(strings[4]);
        restoreControlSocket();
    }

    /**
     * With shutdownCCC set, the TLS control socket is closed. A socket wrapped by authorize used
     * autoClose false, so the plain socket beneath it stays open. When a plain socket was saved,
     * it becomes the control socket again. A client created protected has no saved plain socket,
     * so its controlSocket remains the TLS socket.
     */
    private void restoreControlSocket() throws FtpException {
        if (shutdownCCC && controlSocket instanceof SSLSocket) {
            try {
                controlSocket.close();
            } catch (Exception e) {
                throw new FtpException(e.getMessage());
            }
        }

        if (plainSocket != null) {
            try {
                rememberSslSocket();
                controlSocket = plainSocket;
            } catch (Exception e) {
                throw new FtpException(e.getMessage(), e);
            }
        }

    }

    /**
     * Keeps a reference to the TLS socket that is being replaced; a plain control socket is not
     * stored.
     */
    private void rememberSslSocket() {
        if (controlSocket instanceof SSLSocket)
            sslSocket = controlSocket;
    }

    /**
     * A negative reply whose message starts with a given prefix is tolerated; every other failure
     * reaches the caller.
     */
    public void bufferSize() throws FtpException {
        try {
            sendRequest(strings[16]);
        } catch (FtpException f) {
            if (!f.getMessage().startsWith(strings[17]))
                throw f;
        }
    }

    /**
     * dataProtected becomes true only for DATA_PRIVATE, so every other level, including DATA_SAFE
     * and DATA_CONFIDENTIAL, leaves new data sockets without TLS. The flag changes only after a
     * positive reply and takes effect for connectors built later.
     */
    public synchronized void protectionLevel(char code) throws FtpException {
        sendRequest(strings[9] + code);
        dataProtected = (code == DATA_PRIVATE);
    }

    /**
     * Sets SO_TIMEOUT in milliseconds from the session timeout; failures are rethrown as
     * FtpException.
     */
    private void applyTimeout(Socket connection) throws FtpException {
        try {
            connection.setSoTimeout(ftps.getTimeout());
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * The send buffer size for data sockets
     *
     * @param sendBufferSize socket send buffer size.
     */
    public void setSendBufferSize(int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    /**
     * The receive buffer size for data sockets
     *
     * @param receiveBufferSize receive socket buffer size.
     */
    public void setReceiveBufferSize(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }

    /**
     * fileName must not be null, since its length is read; an empty name sends the bare command.
     */
    public Socket mlsd(String fileName) throws FtpException {
        String command = strings[0];
        if (fileName.length() > 0) {
            command += " " + fileName;
        }
        return dataConnector.openConnection(command);
    }

    public FtpsCertificateVerifier getFtpsCertificateVerifier() {
        return certificateVerifier;
    }

    public void setFtpsCertificateVerifier(FtpsCertificateVerifier certificateVerifier) {
        this.certificateVerifier = certificateVerifier;
    }

    /**
     * openConnection sends the given command and returns a connected data socket; close releases
     * whatever the connector holds.
     */
    private interface DataConnector {
        public Socket openConnection(String command) throws FtpException;

        public void close();
    }

    /**
     * Dials out to the server for each transfer: connectionParameters holds the first target, and
     * remoteHost is the fallback tried after an I/O failure.
     */
    private class PassiveConnector implements DataConnector {
        private ConnectionParameters connectionParameters;
        private final boolean useTls;
        private String remoteHost;
        private FtpsClient client;

        private boolean connectBeforeCommand = false;

        public PassiveConnector(FtpsClient client, String host, String remoteHost, int port, int timeout, boolean useTls, boolean connectBeforeCommand) {
            this.client = client;
            connectionParameters = new ConnectionParameters(host, port, timeout);
            this.useTls = useTls;
            this.remoteHost = remoteHost;
            this.connectBeforeCommand = connectBeforeCommand;
        }

        /**
         * Same as the first constructor, but the ConnectionParameters also carry the proxy
         * settings.
         */
        public PassiveConnector(FtpsClient client, String host, String remoteHost, int port, int timeout, boolean useTls, boolean connectBeforeCommand,
                                String proxyHost, int proxyPort, String proxyUserId, String proxyPassword, String proxyType) {
            this.client = client;
            connectionParameters = new ConnectionParameters(host, port, timeout, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
            this.useTls = useTls;
            this.remoteHost = remoteHost;
            this.connectBeforeCommand = connectBeforeCommand;
        }

        /**
         * connectBeforeCommand decides the order: either send the command and then connect, or
         * connect and wrap in TLS before sending it. The finally block reads a reply on success
         * and on failure alike, and if readResponse throws there, its exception replaces the one
         * from the try block. TLS wrapping uses autoClose true, so closing the returned socket
         * closes the underlying one as well.
         */
        public Socket openConnection(String command) throws FtpException {
            Socket connection = null;
            try {
                if (!connectBeforeCommand)
                    sendCommand(command);
                connection = createDataSocket();
                if (useTls)
                    connection = upgradeToSsl(connection, true);

                applyTimeout(connection);

                if (connectBeforeCommand)
                    sendCommand(command);

            } catch (Exception e) {

                throw new FtpException(e.getMessage(), e);
            } finally {
                readResponse();
            }
            return connection;
        }

        /**
         * When the first target fails with IOException and differs from remoteHost,
         * client.serverHost is set before the retry, so later connectors built by passive() dial
         * the other host first. The retry builds new ConnectionParameters with host, port and
         * timeout only. When both hosts are equal, the failure is rethrown with a fixed message
         * and the host name.
         */
        private Socket createDataSocket() throws FtpException {
            try {
                connectionParameters.setSendBuffer(sendBufferSize);
                connectionParameters.setReceiveBuffer(receiveBufferSize);
                return connectionParameters.createSocket();
            } catch (IOException ioex) {
                if (!connectionParameters.getHost().equals(remoteHost)) {
                    logger.fine(strings[0] + connectionParameters.getHost() + strings[1] + remoteHost);
                    client.serverHost = remoteHost;
                    try {
                        connectionParameters = new ConnectionParameters(remoteHost, connectionParameters.getPort(), connectionParameters.getConnectionTimeout());
                        connectionParameters.setSendBuffer(sendBufferSize);
                        connectionParameters.setReceiveBuffer(receiveBufferSize);
                        return connectionParameters.createSocket();
                    } catch (Exception ex) {
                        throw new FtpException(ex.getMessage(), ioex);
                    }
                } else {
                    throw new FtpException(strings[0] + connectionParameters.getHost(), ioex);
                }
            }
        }

        /**
         * Holds nothing to release; each data socket belongs to the caller that received it.
         */
        public void close() {
        }

        public void setConnectBeforeCommand(boolean value) {
            this.connectBeforeCommand = value;
        }

        public boolean getConnectBeforeCommand() {
            return connectBeforeCommand;
        }

        /**
         * Fills this connector's two-entry message table once, at class initialization.
         */
        private static String[] loadStrings() {
            String[] strings = new String[2];
            strings[0] = charsToString(stringToChars(""));
            strings[1] = charsToString(stringToChars(""));
            return strings;
        }

        private static final String strings[];

        /**
         * For inputs shorter than two characters, XORs the first character with a fixed character;
         * longer inputs are returned untouched.
         */
        private static char[] stringToChars(String str) {
            char[] answer = str.toCharArray();
            int length2 = answer.length;
            if (length2 < 2) {
                answer[0] ^= 'X';
            }
            return answer;
        }

        /**
         * XORs each character in place with one of five fixed values chosen by its index modulo 5
         * and returns the interned string; applying the same step twice gives back the input.
         */
        private static String charsToString(char[] chs) {
            int length = chs.length;
            int length2 = length;
            for (int n = 0; length2 > n; n++) {
                char[] arrc = chs;
                int n2 = n;
                arrc[n2] = (char) (arrc[n2] ^ (n % 5 != 0 ? n % 5 != 1 ? n % 5 != 2 ? n % 5 != 3 ? 88 : 79 : 2 : 46 : 21));
            }
            return new String(chs).intern();
        }

        static {
            strings = PassiveConnector.loadStrings();
        }
    }

    /**
     * Listens locally and waits for the server to connect for each transfer.
     */
    private class ActiveConnector implements DataConnector {
        private final ServerSocket serverSocket;

        /**
         * In protected mode the server socket comes from the TLS factory, and
         * setUseClientMode(true) makes accepted connections take the client role in the handshake.
         * The timeout is applied before any accept call, so accept cannot block forever.
         */
        public ActiveConnector(int minPort, int maxPort, boolean protect, SSLContext sslContextImpl) throws FtpException {
            try {
                if (!protect) {
                    serverSocket = ServerSocketUtil.createServerSocket(minPort, maxPort);
                } else {
                    SSLServerSocketFactory factory = sslContextImpl.getServerSocketFactory();
                    serverSocket = ServerSocketUtil.createServerSocket(factory, minPort, maxPort);
                    ((SSLServerSocket) serverSocket).setUseClientMode(true);
                }
                applyTimeout();
            } catch (Exception e) {
                throw new FtpException(e.getMessage(), e);
            }
        }

        private void applyTimeout() throws FtpException {
            try {
                serverSocket.setSoTimeout(ftps.getTimeout());
            } catch (Exception e) {
                throw new FtpException(e.getMessage(), e);
            }
        }

        /**
         * The command goes out before accept, because the server connects only after receiving it.
         * accept waits up to SO_TIMEOUT. The explicit handshake makes TLS errors surface here
         * rather than on first use. The finally block reads a reply whether accept succeeded or
         * not.
         */
        public Socket openConnection(String command) throws FtpException {
            sendCommand(command);
            try {
                Socket connection = serverSocket.accept();
                if (connection instanceof SSLSocket) {
                    ((SSLSocket) connection).startHandshake();
                }
                return connection;
            } catch (Exception e) {
                throw new FtpException(e.getMessage(), e);
            } finally {
                readResponse();
            }
        }

        /**
         * Port announced to the server by buildPortIpv4Data and computeLocalPort.
         */
        public int getLocalPort() {
            return serverSocket.getLocalPort();
        }

        public void close() {
            try {
                serverSocket.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Background lookup used by passive(): run() resolves hostAddress with InetAddress.getByName
     * and replaces it with the resulting address text. resolved becomes true only when that call
     * returns without an exception; passive() reads both fields from its polling loop.
     */
    private class AsyncReverseDNSLookup extends Thread {
        private String hostAddress = null;
        private boolean resolved = false;

        public AsyncReverseDNSLookup(String hostAddress) {
            this.hostAddress = hostAddress;
        }

        @Override
        public void run() {
            boolean isResolved = true;
            try {
                InetAddress ia = InetAddress.getByName(hostAddress);
                hostAddress = ia.getHostAddress();
            } catch (Exception ex) {
                isResolved = false;
                resolved = false;
            } finally {
                if (isResolved)
                    resolved = true;
            }
        }
    }

    /**
     * Table of command texts and messages used by index throughout the class; it is filled in the
     * static block below.
     */
    private static final String[] strings;

    /**
     * Builds the 64 entries through stringToChars and charsToString during class initialization.
     */
    private static String[] loadStrings() {
        String[] strings = new String[64];
        strings[0] = charsToString(stringToChars(""));
        strings[1] = charsToString(stringToChars(""));
        strings[2] = charsToString(stringToChars(""));
        strings[3] = charsToString(stringToChars(""));
        strings[4] = charsToString(stringToChars(""));
        strings[5] = charsToString(stringToChars(""));
        strings[6] = charsToString(stringToChars(""));
        strings[7] = charsToString(stringToChars(""));
        strings[8] = charsToString(stringToChars(""));
        strings[9] = charsToString(stringToChars(""));
        strings[10] = charsToString(stringToChars(""));
        strings[11] = charsToString(stringToChars(""));
        strings[12] = charsToString(stringToChars(""));
        strings[13] = charsToString(stringToChars(""));
        strings[14] = charsToString(stringToChars(""));
        strings[15] = charsToString(stringToChars(""));
        strings[16] = charsToString(stringToChars(""));
        strings[17] = charsToString(stringToChars(""));
        strings[18] = charsToString(stringToChars(""));
        strings[19] = charsToString(stringToChars(""));
        strings[20] = charsToString(stringToChars(""));
        strings[21] = charsToString(stringToChars(""));
        strings[22] = charsToString(stringToChars(""));
        strings[23] = charsToString(stringToChars(""));
        strings[24] = charsToString(stringToChars(""));
        strings[25] = charsToString(stringToChars(""));
        strings[26] = charsToString(stringToChars(""));
        strings[27] = charsToString(stringToChars(""));
        strings[28] = charsToString(stringToChars(""));
        strings[29] = charsToString(stringToChars(""));
        strings[30] = charsToString(stringToChars(""));
        strings[31] = charsToString(stringToChars(""));
        strings[32] = charsToString(stringToChars(""));
        strings[33] = charsToString(stringToChars(""));
        strings[34] = charsToString(stringToChars(""));
        strings[35] = charsToString(stringToChars(""));
        strings[36] = charsToString(stringToChars(""));
        strings[37] = charsToString(stringToChars(""));
        strings[38] = charsToString(stringToChars(""));
        strings[39] = charsToString(stringToChars(""));
        strings[40] = charsToString(stringToChars(""));
        strings[41] = charsToString(stringToChars(""));
        strings[42] = charsToString(stringToChars(""));
        strings[43] = charsToString(stringToChars(""));
        strings[44] = charsToString(stringToChars(""));
        strings[45] = charsToString(stringToChars(""));
        strings[46] = charsToString(stringToChars(""));
        strings[47] = charsToString(stringToChars(""));
        strings[48] = charsToString(stringToChars(""));
        strings[49] = charsToString(stringToChars(""));
        strings[50] = charsToString(stringToChars(""));
        strings[51] = charsToString(stringToChars(""));
        strings[52] = charsToString(stringToChars(""));
        strings[53] = charsToString(stringToChars(""));
        strings[54] = charsToString(stringToChars(""));
        strings[55] = charsToString(stringToChars(""));
        strings[56] = charsToString(stringToChars(""));
        strings[57] = charsToString(stringToChars(""));
        strings[58] = charsToString(stringToChars(""));
        strings[59] = charsToString(stringToChars(""));
        strings[60] = charsToString(stringToChars(""));
        strings[61] = charsToString(stringToChars(""));
        strings[62] = charsToString(stringToChars(""));
        strings[63] = charsToString(stringToChars(""));
        return strings;
    }

    /**
     * Same step as the connector's version, with a different fixed character.
     */
    private static char[] stringToChars(String str) {
        char[] answer = str.toCharArray();
        int length2 = answer.length;
        if (length2 < 2) {
            answer[0] ^= ']';
        }
        return answer;
    }

    /**
     * Same XOR step as the connector's version, with a different set of five values.
     */
    private static String charsToString(char[] chs) {
        int length = chs.length;
        int length2 = length;
        for (int n = 0; length2 > n; n++) {
            char[] arrc = chs;
            int n2 = n;
            arrc[n2] = (char) (arrc[n2] ^ (n % 5 != 0 ? n % 5 != 1 ? n % 5 != 2 ? n % 5 != 3 ? 93 : 110 : 127 : 91 : 84));
        }
        return new String(chs).intern();
    }

    /**
     * Line terminator that sendCommand appends to every command.
     */
    public static final String EOL;

    static {
        // EOL and the table are built independently, each through the same two helpers.
        EOL = charsToString(stringToChars(""));
        strings = FtpsClient.loadStrings();
    }
}
