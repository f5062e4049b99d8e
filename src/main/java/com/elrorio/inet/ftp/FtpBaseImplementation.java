package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp.a.FtpReply;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.Timeout;
import com.elrorio.util.regex.JDKMatcherFactory;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.MatcherFactory;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;

/**
 * Provides default <code>Ftp</code> implementation.
 *
 * <p>An <code>FtpImplementation</code> object is used by an <code>Ftp</code> object as a strategy delegate.</p>
 */
public class FtpBaseImplementation extends FtpImplementation {

    /** The length of an IPv4 address in bytes */
    private static final int IPV4_ADDRESS_LENGTH = 4;
    /** The length of an IPv6 address in bytes */
    private static final int IPV6_ADDRESS_LENGTH = 16;

    /** Passive mode flag. */
    private boolean passiveMode = true;
    /** The last response from the server. */
    private String lastResponse = "";
    /** Current transfer mode. */
    private int transferMode = 2;
    /** Configured data port. */
    private int dataPort = 0;
    private int dataPortStart = 0;
    private int dataPortEnd = 0;
    /** Used to communicate commands to the server. */
    private com.elrorio.inet.ftp.FtpConnection controlConnection;
    /** Used to transfer data. */
    private com.elrorio.inet.ftp.FtpConnection dataConnection;

    /** Used to read server's reply. */
    private BufferedReader responseReader;
    /** Used to write commands to the server. */
    private BufferedWriter commandWriter;

    private String dataHostOverride;

    /** Current remote directory. */
    private String currentDir;

    /**
     * Flag to control if request should be sent to server before or after connection is established.
     */
    private boolean connectBeforeCommand = true;

    /** NAT address for active mode. */
    private String natAddress = null;

    private boolean useEpsv = false;

    private boolean useEprt = false;

    private boolean errorOnSizeCommand = false;

    /** Compression status. */
    private boolean compressionEnabled = false;

    private Vector features;

    private static final String lineTerminator;
    private static final int NO_FLAGS = 0;

    private static final FtpFileParser mlsdParser;
    private static final MatcherFactory matcherFactory;

    private static final String[] messages;

    static {
        messages = new String[74];
        lineTerminator = xorDecode(toXorChars(""));
        messages[0] = xorDecode(toXorChars(""));
        messages[1] = xorDecode(toXorChars(""));
        messages[2] = xorDecode(toXorChars(""));
        messages[3] = xorDecode(toXorChars(""));
        messages[4] = xorDecode(toXorChars(""));
        messages[5] = xorDecode(toXorChars(""));
        messages[6] = xorDecode(toXorChars(""));
        messages[7] = xorDecode(toXorChars(""));
        messages[8] = xorDecode(toXorChars(""));
        messages[9] = xorDecode(toXorChars(""));
        messages[10] = xorDecode(toXorChars(""));
        messages[11] = xorDecode(toXorChars(""));
        messages[12] = xorDecode(toXorChars(""));
        messages[13] = xorDecode(toXorChars(""));
        messages[14] = xorDecode(toXorChars(""));
        messages[15] = xorDecode(toXorChars(""));
        messages[16] = xorDecode(toXorChars(""));
        messages[17] = xorDecode(toXorChars(""));
        messages[18] = xorDecode(toXorChars(""));
        messages[19] = xorDecode(toXorChars(""));
        messages[20] = xorDecode(toXorChars(""));
        messages[21] = xorDecode(toXorChars(""));
        messages[22] = xorDecode(toXorChars(""));
        messages[23] = xorDecode(toXorChars(""));
        messages[24] = xorDecode(toXorChars(""));
        messages[25] = xorDecode(toXorChars(""));
        messages[26] = xorDecode(toXorChars(""));
        messages[27] = xorDecode(toXorChars(""));
        messages[28] = xorDecode(toXorChars(""));
        messages[29] = xorDecode(toXorChars(""));
        messages[30] = xorDecode(toXorChars(""));
        messages[31] = xorDecode(toXorChars(""));
        messages[32] = xorDecode(toXorChars(""));
        messages[33] = xorDecode(toXorChars(""));
        messages[34] = xorDecode(toXorChars(""));
        messages[35] = xorDecode(toXorChars(""));
        messages[36] = xorDecode(toXorChars(""));
        messages[37] = xorDecode(toXorChars(""));
        messages[38] = xorDecode(toXorChars(""));
        messages[39] = xorDecode(toXorChars(""));
        messages[40] = xorDecode(toXorChars(""));
        messages[41] = xorDecode(toXorChars(""));
        messages[42] = xorDecode(toXorChars(""));
        messages[43] = xorDecode(toXorChars(""));
        messages[44] = xorDecode(toXorChars(""));
        messages[45] = xorDecode(toXorChars(""));
        messages[46] = xorDecode(toXorChars(""));
        messages[47] = xorDecode(toXorChars(""));
        messages[48] = xorDecode(toXorChars(""));
        messages[49] = xorDecode(toXorChars(""));
        messages[50] = xorDecode(toXorChars(""));
        messages[51] = xorDecode(toXorChars(""));
        messages[52] = xorDecode(toXorChars(""));
        messages[53] = xorDecode(toXorChars(""));
        messages[54] = xorDecode(toXorChars(""));
        messages[55] = xorDecode(toXorChars(""));
        messages[56] = xorDecode(toXorChars(""));
        messages[57] = xorDecode(toXorChars(""));
        messages[58] = xorDecode(toXorChars(""));
        messages[59] = xorDecode(toXorChars(""));
        messages[60] = xorDecode(toXorChars(""));
        messages[61] = xorDecode(toXorChars(""));
        messages[62] = xorDecode(toXorChars(""));
        messages[63] = xorDecode(toXorChars(""));
        messages[64] = xorDecode(toXorChars(""));
        messages[65] = xorDecode(toXorChars(""));
        messages[66] = xorDecode(toXorChars(""));
        messages[67] = xorDecode(toXorChars(""));
        messages[68] = xorDecode(toXorChars(""));
        messages[69] = xorDecode(toXorChars(""));
        messages[70] = xorDecode(toXorChars(""));
        messages[71] = xorDecode(toXorChars(""));
        messages[72] = xorDecode(toXorChars(""));
        messages[73] = xorDecode(toXorChars(""));
        mlsdParser = new MLSDParser();
        matcherFactory = new JDKMatcherFactory();
    }

    public FtpBaseImplementation(FtpConnection controlConnection, FtpConnection dataConnection) {
        port = 21;
        this.controlConnection = controlConnection;
        this.dataConnection = dataConnection;
        features = new Vector();

    }

    public FtpBaseImplementation() {
        this(new SocketConnection(), new SocketConnection());
    }

    /**
     * @return the last response from the server.
     */
    public String getResponse() {
        return lastResponse;
    }

    /**
     * <p>Connects to the FTP server and logs in (optional).</p>
     *
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized void connect() throws FtpException {
        connect(true);
    }

    /**
     * <p>Connects to the FTP server (optionally also logging in).</p>
     *
     * @param login a Boolean value indicating if user must log in.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized void connect(boolean login) throws FtpException {
        dataHostOverride = null;
        if (isConnected()) {
            // Close the existing connection before reconnecting.
            disconnect();
        }

        this.debugPrint(messages[37] + host + messages[38] + port);

        if (proxyHostname == null) {
            controlConnection.openOutgoing(host, port, timeout, linger,
                    keepAlive);
        } else {
            controlConnection.openOutgoing(host, port, timeout, keepAlive,
                    linger, proxyHostname, proxyPort, proxyUsername,
                    proxyPassword, proxyType);
        }
        fireEvent(new FtpConnectedEvent(this, host));

        // Open control connection streams.
        openStreams();
        // Check the response.
        readCheckedResponse();

        if (isMultilineResponse()) {
            // Another response is expected.
            readCheckedResponse();
        }

        // Attempt to log in.
        if (login) {
            this.login();
        }

        loadFeatures();
        //
        // Attempt to set the current dir on connect
        try {
            currentDir = getDir();
        } catch (Exception e) { /* our best effort */
        }
        //
        // Determine if compression can be applied.
        //
        if (compressionEnabled) {
            negotiateCompression();
        } else {
            dataConnection.setCompression(false);
        }
    }

    private void loadFeatures() {
        try {
            features = getFeatures();
        } catch (FtpException e) {
            features = new Vector();  //can't do much about it
        }
    }

    /**
     * <p>Logs the client in to the FTP server. Must be connected to invoke this method.</p>
     *
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized void login() throws FtpException {

        sendLoginCommands();

        // determine correct FTP parser
        if (ftp.getFtpFileParser() == null) {
            try {
                String systemType = issueCommandCheck(messages[17]);
                StringTokenizer st = new StringTokenizer(systemType);
                st.nextToken();
                String type = st.nextToken();
                if (type.equalsIgnoreCase(messages[33])) {
                    ftp.setFtpFileParser(new UnixParser());
                } else if (type.equalsIgnoreCase(messages[36])) {
                    ftp.setFtpFileParser(new NTParser());
                } else if (type.equalsIgnoreCase(messages[35])) {
                    ftp.setFtpFileParser(new VMSParser());
                } else if (type.equalsIgnoreCase(messages[34])) {
                    ftp.setFtpFileParser(new AS400Parser());
                } else {
                    ftp.setFtpFileParser(new UnixParser());
                }
            } catch (Exception e) {
                // We can not get the system type of the server, use Unix
                // parser as the default parser.
                ftp.setFtpFileParser(new UnixParser());
            }
        }

        //
        // Ensure the ftp is in BINARY transfer mode.
        //
        sendCommandChecked(messages[32]);
    }

    /**
     * <p>Disconnects from the FTP server.</p>
     *
     */
    @Override
    public synchronized void disconnect() {
        if (dataConnection.isOpen()) {
            dataConnection.close();
        }

        if (controlConnection.isOpen()) {
            quitAndClose();

            fireEvent(new FtpDisconnectedEvent(this, host));
        }
    }

    /**
     * <p>Determines if client is connected to FTP server.</p>
     * <p>Issuess a NOOP command to detect the state of the connection.</p>
     *
     * @return a Boolean value indicating connection state.
     */
    @Override
    public synchronized boolean isConnected() {
        boolean isOpen = controlConnection.isOpen();
        boolean responded = false;

        if (isOpen) {
            try {
                noop();

                responded = true;
            } catch (FtpException fe) {
                if (fe.getMessage().startsWith("")) {
                    // some failures still count as a response from the host
                    responded = true;
                }
            }
        }


        if (isOpen && !responded) {
            fireEvent(new FtpConnectionLostEvent(ftp, host));
        }

        return isOpen && responded;
    }

    /**
     * <p>Issues an FTP command.</p>
     *
     * @param cmd the command to be issued.
     * @return a String reply from the server.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized String issueCommand(String cmd) throws FtpException {
        sendCommand(cmd);

        readResponse();

        if (isMultilineResponse()) {
            readResponse();
        }

        return lastResponse;
    }

    /**
     * <p>Issues an FTP command and checks reply code.</p>
     *
     * @param cmd the command to be issued.
     * @return a String reply from the server.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized String issueCommandCheck(String cmd)
            throws FtpException {
        sendCommandChecked(cmd);

        if (isMultilineResponse()) {
            readCheckedResponse();
        }

        return lastResponse;
    }

    /**
     * <p>Determines if a feature is supported by the server.</p>
     *
     * @return a Boolean value indicating feature support.
     */
    @Override
    public boolean isFeatureSupported(String feature) {
        feature = feature.trim();
        for (int i = 0; i < features.size(); i++) {
            String str = features.get(i).toString().trim();
            if (str.startsWith(feature)) return true;

        }
        return false;
    }

    /**
     * <p>Opens an output stream for uploading a file to the FTP server.</p>
     *
     * @param destinationFile the destination file name.
     * @param restart         the offset to use when appending/resuming.
     * @param append          a Boolean value to indicate if file should be
     *                        appended to.
     *
     * @exception FtpException if an error occurs.
     * @return OutputStream OutputStream to save to the FTP server
     */
    @Override
    public synchronized OutputStream getOutputStream(String destinationFile,
                                                     boolean append, long restart) throws FtpException {
        Assert.notNull(destinationFile, messages[41]);

        if (restart <= 0) {
            openDataConnection((append ? messages[44] : messages[42])
                    + destinationFile);
        } else {
            // Append to file
            openDataConnection(messages[1] + restart);

            sendCommandChecked(messages[42] + destinationFile);
        }

        return new DataConnectionOutputStream(this, dataConnection);
    }

    /**
     * <p>Uploads a file to the FTP server. The server will provide a unique name</p>
     *
     * @param localFile a local file input stream object.
     * @param fileName  the file name.
     * @throws FtpException if an error occurs.
     * @return String fileName
     */
    @Override
    public synchronized String uploadUnique(InputStream localFile,
                                            String fileName) throws FtpException {
        return upload(localFile, fileName, false, 0, 0, true);
    }


    /**
     * Parse the base name, stripping any path.
     *
     * @param fullName
     * @return String the last path segment
     */
    private synchronized String getLastPathSegment(String fullName) {
        String result = "";

        int j = 0;
        int k = fullName.length() - 1;

        while (k > 0 && fullName.charAt(k - 1) != '/') {
            k--;
        }
        return fullName.substring(k, fullName.length());
    }

    /**
     * Gets the final path segment of the file name and checks against each token if a match is found return the unique
     * file name;
     */
    private synchronized String findListingEntry(String response, String fullName) {
        String fileName = "";
        if (fullName != null && response != null) {
            String lastPathSegment = getLastPathSegment(fullName);
            //split the response string search for the file name
            //if not found use the last file name
            StringTokenizer st = new StringTokenizer(response);
            //first look for the last segment
            while (st.hasMoreElements()) {
                String token = (String) st.nextElement();
                if (token.indexOf(lastPathSegment) != -1) {
                    fileName = token;
                    break;
                }
            }

            // if there is no file found the last token
            if (fileName.equals("")) {
                StringTokenizer st1 = new StringTokenizer(response);
                while (st1.hasMoreElements()) {
                    fileName = (String) st1.nextElement();
                }
            }
        } else if (fullName == null && response != null) {
            StringTokenizer st1 = new StringTokenizer(response);
            while (st1.hasMoreElements()) {
                fileName = (String) st1.nextElement();
            }

        }
        //normalize the file name
        if (fileName.endsWith("")) {
            fileName = fileName.substring(0, fileName.length() - 1);
        }
        return fileName;
    }

    /**
     * <p>Uploads a file to the FTP server.</p>
     *
     * @param localFile       a local file input stream object.
     * @param fileName        the actual file name.
     * @param append          a Boolean value to indicate if file should be appended to.
     * @param offset          the offset to start data transfer from.
     * @param fileSize        the size of data that will be appended to end of file.
     * @param unique          a boolean value to indicate if a unique file name must be used.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized String upload(InputStream localFile,
                                      String fileName, boolean append, long offset, long fileSize, boolean unique)
            throws FtpException {
        String uniqueFile = "";
        skip(localFile, offset);

        if (autoMode) {
            applyAutoTransferMode();
        }
        try {
            if (unique) {
                if (fileName != null) {
                    openDataConnection(messages[43] + fileName);
                } else {
                    openDataConnection(messages[45]);
                }
                //search the listing for name match;
                uniqueFile = findListingEntry(lastResponse, fileName);
            } else {
                if (offset <= 0) {
                    openDataConnection((append ? messages[44] : messages[42])
                            + fileName);
                } else {
                    // Append to file
                    openDataConnection(messages[1] + offset);
                    sendCommandChecked(messages[42] + fileName);
                }
            }

            OutputStream out = dataConnection.getOutputStream();

            long startTime = System.currentTimeMillis();

            long progress = transferData(localFile, out, 0,
                    offset, fileSize);

            long elapsed = System.currentTimeMillis() - startTime;
            if (fileName == null) {
                fireEvent(new FtpUploadEvent(ftp, uniqueFile, currentDir, "",
                        progress, elapsed));
            } else {
                fireEvent(new FtpUploadEvent(ftp, fileName, currentDir, "",
                        progress, elapsed));
            }
        } finally {
            dataConnection.close();

            if (isMultilineResponse()) {
                // Another response is expected.
                readCheckedResponse();
            }
        }
        return uniqueFile;
    }

    /**
     * <p>Downloads a file from the FTP server.</p>
     *
     * @param remoteFile the name of the file that will be downloaded.
     * @param restart    the offset from which data transfer must start.
     * @return InputStream the inputStream of the file
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized InputStream getInputStream(String remoteFile, long restart)
            throws FtpException {
        Assert.notNull(remoteFile, messages[41]);

        if (restart <= 0) {
            openDataConnection(messages[0] + remoteFile);
        } else {
            // Resume transfer modes functionality.
            openDataConnection(messages[1] + restart);

            sendCommandChecked(messages[0] + remoteFile);
        }

        return new DataConnectionInputStream(this, dataConnection);
    }


    /**
     * <p>Downloads a file from the FTP server.</p>
     *
     * @param localFile  local file where remote file must be saved to.
     * @param remoteFile the name of the file that will be downloaded.
     * @param restart    the local files length.
     * @exception FtpException if an error occurs.
     */
    @Override
    public synchronized void download(OutputStream localFile,
                                      String remoteFile, long restart) throws FtpException {
        long remoteLength = -1;

        try {
            remoteLength = getFileSize(remoteFile);
        } catch (FtpException e) {
            if (errorOnSizeCommand) {
                throw e;
            }
        }


        if (autoMode) {
            applyAutoTransferMode();
        }

        try {
            if (restart <= 0) {
                openDataConnection(messages[0] + remoteFile);
            } else {
                // Resume transfer modes functionality.
                openDataConnection(messages[1] + restart);

                sendCommandChecked(messages[0] + remoteFile);
            }
            InputStream is = dataConnection.getInputStream();

            long start = System.currentTimeMillis();

            long progress = transferData(is, localFile, 1,
                    restart, remoteLength);
            long elapsed = System.currentTimeMillis() - start;

            fireEvent(new FtpDownloadEvent(ftp, remoteFile, currentDir, "",
                    progress, elapsed));
        } finally {
            dataConnection.close();

            if (isMultilineResponse()) {
                // Another response is expected.
                readCheckedResponse();
            }
        }
    }


    /**
     * <p>Determines size of a remote file.</p>
     *
     * @param remoteFile the name of the file to inspect.
     * @return a long value indicating the byte size of the file.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized long getFileSize(String remoteFile) throws FtpException {
        sendCommandChecked(messages[72] + remoteFile);

        StringTokenizer st = new StringTokenizer(lastResponse);
        // Ignore server reply code.
        st.nextToken();

        String size = st.nextToken();
        try {
            return Long.parseLong(size);
        } catch (NumberFormatException nfe) {
            throw new FtpException(messages[73] + size);
        }
    }


    /**
     * <p>Retrieves time-stamp of a remote file.</p>
     *
     * @param remoteFile the remote file.
     * @return a Date object time-stamp of remote file.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized Date getFileTimeStamp(String remoteFile)
            throws FtpException {
        sendCommandChecked(messages[5] + remoteFile);

        StringTokenizer st = new StringTokenizer(lastResponse);

        // Ignore reply code.
        st.nextToken();

        String timeStr = st.nextToken();

        SimpleDateFormat sdf = new SimpleDateFormat(messages[4]);
        sdf.setTimeZone(getTimeZone());

        try {
            return sdf.parse(timeStr);
        } catch (ParseException pe) {
            throw new FtpException(messages[16] + timeStr);
        }
    }

    /**
     * <p>Sets file's last modification date and time.</p>
     *
     * @param remoteFile the file.
     * @param date       a Date object representing last modified date and time.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized void setFileModificationTime(String remoteFile,
                                                     Date date) throws FtpException {
        String timeStr = new SimpleDateFormat(messages[4]).format(date);

        sendCommandChecked(messages[13] + timeStr + " " + remoteFile);
    }

    /**
     * <p>Sets file's creation date and time.</p>
     *
     * @param remoteFile the file.
     * @param date       a Date object representing the creation date and time.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized void setFileCreationTime(String remoteFile, Date date)
            throws FtpException {
        String timeStr = new SimpleDateFormat(messages[4]).format(date);

        sendCommandChecked(messages[20] + timeStr + " " + remoteFile);
    }

    /**
     * <p>Sets file's last modification date and time.</p>
     *
     * @param remoteFile the file.
     * @param date       a Date object representing last modified date and time.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized void setFileTimeStamp(String remoteFile, Date date)
            throws FtpException {
        SimpleDateFormat sdf = new SimpleDateFormat(messages[4]);
        sdf.setTimeZone(getTimeZone());

        sendCommandChecked(messages[5] + sdf.format(date) + " "
                + remoteFile);
    }

    /**
     * <p>Deletes a file from the server.</p>
     *
     * @param remoteFile the file to be deleted.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized void deleteFile(String remoteFile) throws FtpException {
        sendCommandChecked(messages[9] + remoteFile);

        fireEvent(new FtpDeleteFileEvent(this, remoteFile, currentDir));
    }

    /**
     * <p>Renames a file.</p>
     *
     * @param oldName original name of the file.
     * @param newName name that file will be renamed as.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized void renameFile(String oldName, String newName)
            throws FtpException {
        sendCommandChecked(messages[59] + oldName);
        sendCommandChecked(messages[60] + newName);

        fireEvent(new FtpRenameFileEvent(this, oldName, newName, currentDir));
    }

    /**
     * <p>Gets an unparsed/raw server dependent directory listing.</p>
     * <p>
     * Use this if there are non-standard directory listings.
     * </p>
     *
     * @param remoteDir an optional remote directory to list.
     * @return a String object directory listing.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized String getDirListingAsString(String remoteDir)
            throws FtpException {

        String listStr = messages[31];
        listStr += ((remoteDir != null) && (remoteDir.length() > 0) ? " " + remoteDir
                : "");

        StringBuffer buf = new StringBuffer();

        try {
            // Open data (input stream) and execute command.
            openDataConnection(listStr);
            String line;

            InputStreamReader in = getInputStreamReader(dataConnection.getInputStream());
            BufferedReader br = new BufferedReader(in);

            String name = null;
            // Fetch listing from server.
            while ((line = br.readLine()) != null) {
                buf.append(line).append(lineTerminator);
            }

            return buf.toString();
        } catch (IOException ioe) {
            throw new FtpException(ioe.getMessage(), ioe);
        }  finally {
            dataConnection.close();

            if (isMultilineResponse()) {
                // Another response is expected.
                readCheckedResponse();
            }
        }
    }

    /**
     * <p>Gets a directory listing.</p>
     *
     * @param remoteDir an optional remote directory to list.
     * @return a Vector object containing directory listing.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized Vector getDirListing(String remoteDir)
            throws FtpException {
        String listStr = messages[31];
        listStr += ((remoteDir != null) && (remoteDir.length() > 0) ? " " + remoteDir
                : "");

        try {
            // Open data (input stream) and execute command.
            openDataConnection(listStr);


            InputStreamReader in = getInputStreamReader(dataConnection.getInputStream());
            BufferedReader br = new BufferedReader(in);

            FtpFileParser p = ftp.getFtpFileParser();

            // Fetch listing from server.
            Vector filesOnly = new Vector();
            for (Enumeration e = p.parse(br); e.hasMoreElements();) {
                filesOnly.addElement(e.nextElement());
            }

            Vector listVector = filesOnly;

            fireListingEvent(listVector);

            return listVector;
        } catch (IOException ioe) {
            throw new FtpException(ioe.getMessage(), ioe);
        } finally {
            dataConnection.close();

            if (isMultilineResponse()) {
                // Another response is expected.
                readCheckedResponse();
            }
        }
    }

    /**
     * <p>Gets a machine readable file listing.</p>
     *
     * @param remoteEntry an optional remote entry to list.
     * @return a FtpFile object containing the listing.
     */
    @Override
    public FtpFile getMachineFileListing(String remoteEntry)
            throws FtpException {
        MLSTRequest request = new MLSTRequest();
        request.setFilename(remoteEntry);

        request.execute(new FtpProtocolInterpreter(this));

        return request.getFile();
    }

    /**
     * <p>Gets a machine readable directory listing.</p>
     *
     * @param remoteDir      an optional remote directory to list.
     * @param nameListFilter The regular expression to be applied to all file and directory names
     * @return a Vector object containing remote listing.
     * @throws FtpException if an error occurs.
     */
    @Override
    public Vector getMachineDirListing(String remoteDir, String nameListFilter)
            throws FtpException {
        Matcher matcher = createMachineMatcher(nameListFilter);
        try {
            // Open data (input stream) and execute command.
            openDataConnection(messages[67] + remoteDir);

            InputStreamReader in = getInputStreamReader(dataConnection.getInputStream());
            BufferedReader br = new BufferedReader(in);
            // Fetch listing from server.
            Vector filesOnly = new Vector();
            for (Enumeration e = mlsdParser.parse(br); e.hasMoreElements();) {
                FtpFile file = (FtpFile) e.nextElement();
                if (matcher.matches(file.getFilename())) {
                    filesOnly.addElement(file);
                }
            }

            Vector listVector = filesOnly;

            fireListingEvent(listVector);

            return listVector;
        } catch (IOException ioe) {
            throw new FtpException(ioe.getMessage(), ioe);
        } finally {
            dataConnection.close();

            if (isMultilineResponse()) {
                // Another response is expected.
                readCheckedResponse();
            }
        }
    }

    /**
     * <p>Gets a machine readable directory listing.</p>
     *
     * @param remoteDir an optional remote directory to list.
     * @return a Vector object containing directory listing.
     * @throws FtpException if an error occurs.
     */
    @Override
    public Vector getMachineDirListing(String remoteDir)
            throws FtpException {
        return getMachineDirListing(remoteDir, null);
    }

    /**
     * <p>Gets the Vector object containing server's supported extensions.</p>
     *
     * @return the Vector object.
     * @throws FtpException if an error occurs.
     */
    @Override
    public Vector getFeatures() throws FtpException {
        FeatRequest request = new FeatRequest();

        request.execute(new FtpProtocolInterpreter(this));
        return new Vector(Arrays.asList(request.getFeatures()));
    }

    /**
     * <p>Gets a name only directory listing.</p>
     *
     * @param remoteDir an optional remote directory to list.
     * @return a Vector object containing directory names.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized Vector getNameListing(String remoteDir)
            throws FtpException {
        String listStr = messages[62];

        listStr += ((remoteDir != null) && (remoteDir.length() > 0) ? " " + remoteDir
                : "");

        try {
            // Open data (input stream) and execute command.
            openDataConnection(listStr);
            InputStreamReader in = getInputStreamReader(dataConnection.getInputStream());
            BufferedReader br = new BufferedReader(in);

            Vector files = new Vector();
            String line;

            // Fetch listing from server.
            while ((line = br.readLine()) != null) {
                files.addElement(line);
            }

            fireListingEvent(files);

            return files;
        } catch (IOException ioe) {
            throw new FtpException(ioe.getMessage(), ioe);
        } finally {
            dataConnection.close();

            if (isMultilineResponse()) {
                // Another response is expected.
                readCheckedResponse();
            }
        }
    }

    /**
     * <p>Retrieves the current directory.</p>
     *
     * @return a String object indicating current directory on server.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized String getDir() throws FtpException {
        sendCommandChecked(messages[66]);

        try {
            return lastResponse.substring(lastResponse.indexOf("") + 1,
                    lastResponse.lastIndexOf(""));
        } catch (Exception e) {
            throw new FtpException(messages[65], e);
        }
    }

    /**
     * <p>Changes the current directory on the server.</p>
     *
     * @param dirName the new directory.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized void setDir(String dirName) throws FtpException {
        sendCommandChecked(messages[2] + dirName);

        // reset the local dir to reflect any change
        currentDir = getDir();

        fireEvent(new FtpChangeDirEvent(this, currentDir));
    }

    /**
     * <p>Changes the current directory to the parent directory on the server.</p>
     *
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized void dirUp() throws FtpException {
        sendCommandChecked(messages[64]);

        currentDir = getDir();

        fireEvent(new FtpChangeDirEvent(this, currentDir));
    }

    /**
     * <p>Set flag to control if getFileSize should error</p>
     *
     * @param option
     */
    @Override
    public synchronized void setErrorOnSizeCommand(boolean option) {
        errorOnSizeCommand = option;
    }

    /**
     * <p>Get flag to control if getFileSize should error</p>
     */
    @Override
    public synchronized boolean getErrorOnSizeCommand() {
        return errorOnSizeCommand;
    }

    /**
     * <p>Creates a directory.</p>
     *
     * @param dirName the directory to be created.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized void makeDir(String dirName) throws FtpException {
        sendCommandChecked(messages[29] + dirName);

        fireEvent(new FtpCreateDirEvent(this, dirName, currentDir));
    }

    /**
     * <p>Deletes a directory or directories from the server.</p>
     *
     * @param dirName   the directory to be deleted.
     * @param recursive a Boolean value indicating if subdirectories and their files should be deleted.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized void deleteDir(String dirName, boolean recursive)
            throws FtpException {
        if (recursive) {
            deleteDirRecursive(dirName);
        } else {
            sendCommandChecked(messages[11] + dirName);

            fireEvent(new FtpDeleteDirEvent(this, dirName, currentDir));
        }
    }

    /**
     * <p>Determines the system's type.</p>
     *
     * @return a String describing the system type.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized String getSystemType() throws FtpException {
        sendCommandChecked(messages[17]);

        return lastResponse.substring(lastResponse.indexOf(" ")).trim();
    }

    /**
     * <p>Noop stub method.</p>
     * <p>Used by isConnected() method to determine connection state.</p>
     *
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized String noop() throws FtpException {
        sendCommandChecked(messages[48]);

        return lastResponse;
    }

    /**
     * <p>Returns the transfer mode being used.</p>
     */
    @Override
    public synchronized int getTransferMode() {
        if (autoMode) {
            return 0;
        } else {
            return transferMode;
        }
    }

    /**
     * <p>Sets option to use extended passive mode.</p>
     *
     * @param useEpsv a Boolean value.
     */
    @Override
    public synchronized void setUseEPSV(boolean useEpsv) {
        this.useEpsv = useEpsv;
    }

    /**
     * <p>Indicates if extended passive <i>mode</i> is enabled.</p>
     *
     * @return <code>true</code> if extended passive mode is enabled <code>false</code> otherwise.
     */
    @Override
    public synchronized boolean getUseEPSV() {
        return useEpsv;
    }

    /**
     * <p>Indicates if extended active mode is enabled.</p>
     *
     * @return <code>true</code> if extended active mode is enabled <code>false</code> otherwise.
     */
    @Override
    public synchronized boolean getUseEPRT() {
        return useEprt;
    }

    /**
     * <p>Sets option to use extended active <i>mode</i>.</p>
     *
     * @param useEprt a Boolean value.
     */
    @Override
    public synchronized void setUseEPRT(boolean useEprt) {
        this.useEprt = useEprt;
    }

    /**
     * <p>Sets transfer mode: 0 (auto), 1 (ASCII) or 2 (binary).</p>
     *
     * @param mode the new transfer mode.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized void setTransferMode(int mode) throws FtpException {
        switch (mode) {
            case 0:
                // do nothing
                break;
            case 1:
                if (transferMode != 1) {
                    sendCommandChecked(messages[52]);
                }
                break;
            case 2:
                if (transferMode != 2) {
                    sendCommandChecked(messages[32]);
                }
                break;
            default:
                throw new FtpException(messages[53] + mode);
        }

        transferMode = mode;
    }

    /**
     * <p>Determines proper transfer mode based on file's Mime content.</p>
     */
    private synchronized void applyAutoTransferMode() throws FtpException {
        MimetypesFileTypeMap m = new MimetypesFileTypeMap();
        String ct = m.getContentType(targetFile);

        try {
            MimeType type = new MimeType(ct);

            boolean isText = type.getPrimaryType().equals(messages[8]);

            if (isText && (transferMode == 2)) {
                setTransferMode(1);
            } else if (!isText && (transferMode != 2)) {
                setTransferMode(2);
            }
        } catch (Exception e) {
            throw new FtpException(messages[7], e);
        }
    }

    /**
     * <p>Returns a Boolean value that indicates if passive mode connections are being used.</p>
     *
     * @return a Boolean value.
     */
    @Override
    public synchronized boolean isPassive() {
        return passiveMode;
    }

    /**
     * <p>Sets passive mode preference.</p>
     *
     * @param pasv a Boolean value.
     */
    @Override
    public synchronized void setPassive(boolean pasv) {
        passiveMode = pasv;
    }

    /**
     * <p>Set buffer size used for socket communication.</p>
     *
     * @param bufferSize buffer size.
     */
    @Override
    public synchronized void setSendBufferSize(int bufferSize) {
        dataConnection.setSendBufferSize(bufferSize);
    }

    /**
     * <p>Set buffer size used for socket communication.</p>
     *
     * @param bufferSize buffer size.
     */
    @Override
    public synchronized void setReceiveBufferSize(int bufferSize) {
        dataConnection.setReceiveBufferSize(bufferSize);
    }

    /**
     * <p>Sets a NAT address to be used with passive mode responses.</p>
     *
     * @param address a String IP address.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized void setNATAddress(String address) throws FtpException {
        if (isNatAddressValid(address)) {
            natAddress = address;
        } else {
            throw new FtpException(messages[12]);
        }
    }

    /**
     * Returns the set NAT address.
     *
     * @return a String IP address.
     */
    @Override
    public synchronized String getNATAddress() {
        return natAddress;
    }

    /**
     * <p>Sets compression for data stream connections.</p>
     *
     * @param b a boolean.
     */
    @Override
    public synchronized void setCompression(boolean b) {
        compressionEnabled = b;
    }

    /**
     * <p>Gets compression setting for data stream connections.</p>
     *
     * @return a boolean.
     */
    @Override
    public synchronized boolean getCompression() {
        return compressionEnabled;
    }

    /**
     * @return Returns the status code from the last FTP command executed.
     */
    @Override
    public synchronized int getResponseCode() {
        try {
            return Integer.parseInt(lastResponse.substring(0, 3));
        } catch (Exception e) {
        }
        return -1;

    }

    /**
     * Gets the data port.
     *
     * @return int data port
     */
    @Override
    public synchronized int getDataPort() {
        return dataPort;
    }

    /**
     * Controls if request should be sent to server before or after connection is established.
     *
     * @param connectBeforeCommand true if client must connect before sending a request. false if client must send a
     *                             request before establishing connection. By default, it is true.
     */
    @Override
    public synchronized void setConnectBeforeCommand(boolean connectBeforeCommand) {
        this.connectBeforeCommand = connectBeforeCommand;
    }

    /**
     * Determines if client connects before or after sending a command.
     *
     * @return boolean
     */
    @Override
    public synchronized boolean getConnectBeforeCommand() {
        return connectBeforeCommand;
    }

    /**
     * Sets the data port.
     *
     * @param dataPort the data port to use.
     */
    @Override
    public synchronized void setDataPort(int dataPort) {
        this.dataPort = dataPort;
    }

    /**
     * <p>Get the data port start. </p>
     */
    @Override
    public synchronized int getDataPortStart() {
        return dataPortStart;
    }

    /**
     * <p>Get the data port end. </p>
     */
    @Override
    public synchronized int getDataPortEnd() {
        return dataPortEnd;
    }

    /**
     * Set the data port start range for active connections.
     *
     * @param dataPortStart
     */
    @Override
    public synchronized void setDataPortStart(int dataPortStart) {
        if (dataPortStart > dataPortEnd) {
            throw new IllegalArgumentException(messages[3]);
        }
        this.dataPortStart = dataPortStart;
    }


    /**
     * Set the data port end for active connections.
     *
     * @param dataPortEnd
     */
    @Override
    public synchronized void setDataPortEnd(int dataPortEnd) {
        if (dataPortEnd < dataPortStart) {
            throw new IllegalArgumentException(messages[63]);
        }
        this.dataPortEnd = dataPortEnd;
    }

    /**
     * <p>Sends login items to FTP server.</p>
     *
     * @throws FtpException if an error occurs.
     */
    private synchronized void sendLoginCommands() throws FtpException {
        sendCommandChecked(messages[56] + user);

        int code = 0;
        try {
            code = getResponseCode();
        } catch (Exception e) {
            throw new FtpException(messages[55] + lastResponse);
        }
        if (code != FtpReply.USER_LOGGED_IN) {
            if (password != null) {
                sendCommandChecked(messages[58] + password);
            }
        }

        if (account != null) {
            sendCommandChecked(messages[57] + account);
        }
    }

    /**
     * <p>Changes user's password.</p>
     *
     * @param oldPass the old password.
     * @param newPass the new password.
     * @throws FtpException if an error occurs.
     */
    @Override
    public synchronized void changePassword(String oldPass, String newPass)
            throws FtpException {
        sendCommandChecked(messages[14] + oldPass + messages[15]
                + "" + newPass + "");
    }

    /**
     * <p>Closes the control connection.</p>
     * <p>Sends a QUIT command before closing connection.</p>
     */
    private void quitAndClose() {
        try {
            sendCommandChecked(messages[19]);
        } catch (Exception e) {
        }

        controlConnection.close();
        responseReader = null;
        commandWriter = null;
    }

    /**
     * <p>Sends a command to the server.</p>
     *
     * @param command command to be sent.
     * @exception FtpException if an error occurs.
     */
    public void sendCommand(String command) throws FtpException {
        ensureControlOpen();

        fireEvent(new FtpCommandEvent(ftp, command));

        try {
            // keep the password out of the debug output
            String logged = command;
            if (password != null && password.length() > 0) {
                logged = logged.replace(password, "****");
            }
            debugPrint(logged);
            commandWriter.write(command + lineTerminator);
            commandWriter.flush();
        } catch (IOException ioe) {
            throw new FtpConnectionLostException(ioe.getMessage(), ioe);
        }
    }

    /**
     * <p>Sends an FTP command and checks reply code.</p>
     *
     * @param command command to be sent.
     * @exception FtpException if an error occurs.
     */
    private void sendCommandChecked(String command) throws FtpException {
        sendCommand(command);
        readCheckedResponse();
    }

    /**
     * <p>Attempts to negotiate compression.</p>
     */
    private void negotiateCompression() throws FtpException {
        if (isFeatureSupported(messages[51])) {
            sendCommand(messages[51]);
            readCheckedResponse();

            dataConnection.setCompression(true);
        } else {
            dataConnection.setCompression(false);
        }
    }

    /**
     * <p>Reads a checked response from the server.</p>
     *
     * @exception FtpException if an error occurs.
     */
    private void readCheckedResponse() throws FtpException {

        readResponse();

        if (isErrorResponse()) {
            throw new FtpException(lastResponse);
        }
    }

    /**
     * <p>Reads incoming response from the server.</p>
     *
     * @exception FtpException if an error occurs.
     */
    @Override
    public void readResponse() throws FtpException {
        lastResponse = "";
        String response = null;

        StringBuffer buf = new StringBuffer();
        try {
            if ((response = responseReader.readLine()) != null) {
                if (response.trim().equals("")) {
                    do {
                        response = responseReader.readLine();
                    } while (response.equals(""));
                }
            }

            debugPrint(response);
            if (response != null) {
                buf.append(response).append(lineTerminator);
            }

            if (isMultilineStart(response)) {
                readMultilineResponse(buf);
            }
        } catch (IOException ioe) {
            throw new FtpConnectionLostException(ioe.getMessage(), ioe);
        }
        lastResponse = buf.toString();
        fireEvent(new FtpResponseEvent(ftp, lastResponse));
    }

    /**
     * <p>Opens streams for use in control connection.</p>
     *
     * @exception FtpException if an error occurs.
     */
    private void openStreams() throws FtpException {

        try {
            InputStream is = controlConnection.getInputStream();
            OutputStream os = controlConnection.getOutputStream();

            if (encodingWire != null) {
                responseReader = new BufferedReader(new InputStreamReader(is,
                        encodingWire));

                commandWriter = new BufferedWriter(new OutputStreamWriter(os,
                        encodingWire));
            } else {
                responseReader = new BufferedReader(new InputStreamReader(is));

                commandWriter = new BufferedWriter(new OutputStreamWriter(os));
            }
        } catch (UnsupportedEncodingException uee) {
            throw new FtpException(uee.getMessage(), uee);
        }

    }

    /**
     * <p>Transfers data between streams.</p>
     *
     * @param in       the input stream.
     * @param out      the output stream.
     * @param flag     operation flag (0 for upload, 1 for download).
     * @param pos      the position in the stream data manipulation must begin from.
     * @param fileSize
     * @return a long value indicating current position of data.
     * @throws FtpException if an error occurs.
     */
    private long transferData(InputStream in, OutputStream out, int flag,
                              long pos, long fileSize) throws FtpException {
        // Set up data buffers.
        BufferedInputStream bis = new BufferedInputStream(in);
        BufferedOutputStream bos = new BufferedOutputStream(out);

        try {
            return ((transferMode == 2) ? copyStream(
                    bis, bos, flag, pos, fileSize) : copyWithLineConversion(bis,
                    bos, flag, pos, fileSize));
        } catch (IOException ioe) {
            throw new FtpException(ioe.getMessage(), ioe);
        }
    }

    /**
     * Copies data unchanged between streams.
     *
     * @return the position after the copied data
     * @throws IOException if an I/O error occurs
     */
    private long copyStream(BufferedInputStream bis, BufferedOutputStream bos,
                            int flag, long pos, long fileSize) throws IOException {
        // Create a buffer to send data with.
        byte[] buf = new byte[blockSize];
        int bytesRead;
        // Read some data from the input stream and send it into the
        // output stream.
        // Keep looping around until the whole file has been sent.
        int transferedLast = 0;
        if (fileSize == 0) {
            fireEvent(new FtpProgressEvent(ftp, targetFile, targetPath,
                    targetPath, flag, pos, transferedLast, fileSize));
        }
        while ((bytesRead = bis.read(buf)) != -1) {
            if (interrupted) {
                // stop current transfer. We may have a partial file
                break;
            }
            bos.write(buf, NO_FLAGS, bytesRead);
            bos.flush();
            pos += bytesRead;

            if (this.hasListeners()) {
                fireEvent(new FtpProgressEvent(ftp, targetFile, targetPath,
                        targetPath, flag, pos, bytesRead, fileSize));
            }
        }
        return pos;
    }

    private long copyWithLineConversion(BufferedInputStream bis,
                                        BufferedOutputStream bos, int flag, long pos, long fileSize) throws
            IOException, FtpException {
        String nl = System.getProperties().getProperty(messages[39]);

        int match = 0;
        int bytesRead;
        byte[] fromBytes = null;
        byte[] toBytes = null;
        if (flag == 0) // upload
        {
            fromBytes = nl.getBytes();
            toBytes = lineTerminator.getBytes();
        } else // download
        {
            fromBytes = lineTerminator.getBytes();
            toBytes = nl.getBytes();
        }

        if (fileSize == 0) {
            fireEvent(new FtpProgressEvent(ftp, targetFile, targetPath,
                    targetPath, flag, pos, 0, fileSize));
        }

        int prevByte = -1;
        long eventBlock = pos + blockSize;
        byte[] b = new byte[blockSize];

        ByteArrayOutputStream bf = new ByteArrayOutputStream();

        while (true) {
            if ((bytesRead = bis.read(b)) == -1) {
                break;
            }
            if (interrupted) {
                // stop current transfer. We may have a partial file
                break;
            }
            int i;
            for (i = 0; i < bytesRead; i++) {
                if (b[i] == fromBytes[match]) {
                    match++;
                    if (match == fromBytes.length) {
                        // Replace with the right value and reset
                        // if necessary.
                        bf.write(toBytes);

                        pos += toBytes.length;
                        match = 0;
                    }
                } else {
                    // may not have matched to the last element
                    // if not then we need to write out the matching
                    // bytes in the buffer
                    if (match > 0) {
                        bf.write(fromBytes, 0, match);
                        pos = pos + match;
                        match = 0;
                    } else if (flag == 0) {
                        b[i] = (byte) convertByteEncoding(b[i],
                                getDiskEncoding(), getWireEncoding());
                    } else {
                        b[i] = (byte) convertByteEncoding(b[i],
                                getWireEncoding(), getDiskEncoding());
                    }
                    bf.write(b[i]);
                    pos++;

                } // end else

            } // end for

            if (pos >= eventBlock) {
                byte[] data1 = bf.toByteArray();
                bos.write(data1);
                bos.flush();
                bf.reset();
                if (this.hasListeners()) {
                    fireEvent(new FtpProgressEvent(ftp, targetFile, targetPath,
                            targetPath, flag, pos, data1.length, fileSize));

                    eventBlock = pos + blockSize;
                }
            }

        }
        byte[] bb = bf.toByteArray();
        if (bb != null && bb.length > 0) {
            bos.write(bb);
            bf.reset();
        }
        bos.flush();
        // fire the event even if we didn't do this zero

        fireEvent(new FtpProgressEvent(ftp, targetFile, targetPath, flag, pos,
                bb.length, fileSize));

        return pos;
    }

    /**
     * Returns an inputStream of the data connection allowing data to be read without waiting for the operation to
     * complete.
     */
    public InputStream getDataInputStream() throws FtpException {
        return dataConnection.getInputStream();
    }

    /**
     * <p>Opens data connection.</p>
     *
     * @param cmdStr the command string to execute along with read\write operations.
     * @throws FtpException if the initial data connection cannot be created.
     */
    public void openDataConnection(String cmdStr) throws FtpException {

        if (passiveMode) {
            boolean lastAttemptPassive = true;
            try {
                negotiatePassive();
            } catch (FtpException fe) {
                // the passive command may fail if turned on
                // and not supported on the server
                passiveMode = false;
                openDataConnection(cmdStr);
                lastAttemptPassive = false;
            }

            if (lastAttemptPassive) {
                String[] paramArr = parsePassiveAddress(lastResponse);
                SocketConnection sc = (SocketConnection) controlConnection;
                String hostName = sc.getSocket().getInetAddress()
                        .getHostAddress();
                // the data connection goes to the control connection's server unless a NAT address is configured
                String passiveHost;
                if (StringTools.isValidString(natAddress)) {
                    passiveHost = getActiveHost(paramArr);
                } else {
                    passiveHost = (proxyHostname == null) ? hostName : host;
                }

                if (!connectBeforeCommand) {
                    sendCommandChecked(cmdStr);
                }

                try {
                    if (proxyHostname == null) {
                        dataConnection.openOutgoing(dataHostOverride != null ? dataHostOverride : passiveHost,
                                getPassivePort(paramArr), timeout, linger, keepAlive);
                    } else {
                        dataConnection.openOutgoing(dataHostOverride != null ? dataHostOverride : passiveHost,
                                getPassivePort(paramArr), timeout, keepAlive,
                                linger, proxyHostname, proxyPort, proxyUsername,
                                proxyPassword, proxyType);
                    }

                    if (connectBeforeCommand) {
                        sendCommandChecked(cmdStr);
                    }
                } catch (Exception e) {
                    if (hostName.equals(passiveHost)) {
                        throw new FtpException(messages[25]
                                + passiveHost, e);
                    }

                    this.dataHostOverride = hostName;
                    this.debugPrint(messages[25] + passiveHost + messages[26] + hostName);
                    if (dataConnection.isOpen()) {
                        dataConnection.close();
                    }

                    //try second time on local address
                    dataConnection.openOutgoing(hostName, getPassivePort(paramArr),
                            timeout, linger, keepAlive);

                    if (connectBeforeCommand) {
                        sendCommandChecked(cmdStr);
                    }
                }
            }
        } else {
            dataConnection.prepareIncoming(dataPortStart, dataPortEnd, timeout);

            sendActiveModeCommand();
            sendCommandChecked(cmdStr);

            dataConnection.openIncoming(timeout, linger);

        }
    }

    private void sendActiveModeCommand() throws FtpException {
        ActiveModeData activeModeData = buildActiveModeData();

        if (useEprt || autoDetectIpv6) {
            boolean hostnameIsIp = isIpAddress(activeModeData.getHostname());
            if (hostnameIsIp) {
                debugPrint(messages[49] + activeModeData.getHostname());
            }
            useEprt = (hostnameIsIp || isFeatureSupported(messages[50]))
                    && activeModeData.isEPRTRequired();
        }

        if (useEprt) {
            sendEprtCommand(activeModeData.getCommandData());
        } else {
            sendPortCommand(activeModeData.getCommandData());
        }
    }

    private void sendEprtCommand(String portCmdStr) throws FtpException {
        try {
            sendCommandChecked(messages[54] + portCmdStr);
        } catch (FtpException fe) {
            throw (fe);
        }
    }

    private void sendPortCommand(String portCmdStr) throws FtpException {
        try {
            sendCommandChecked(messages[10] + portCmdStr);
        } catch (FtpException fe) {
            throw (fe);
        }
    }

    private ActiveModeData buildActiveModeData() throws FtpException {
        ActiveModeData activeModeData = null;
        byte[] ip = getLocalAddressBytes();
        int addressLength = ip.length;
        if (addressLength == IPV6_ADDRESS_LENGTH && !useEprt)
            throw new FtpException(messages[6]);
        if ((addressLength == IPV6_ADDRESS_LENGTH) && (useEprt)) {
            activeModeData = buildIpv6ActiveData(ip);
        } else if ((addressLength == IPV4_ADDRESS_LENGTH) && (useEprt)) {
            activeModeData = buildIpv4ExtendedData(ip);
        } else if ((addressLength == IPV4_ADDRESS_LENGTH) && (!useEprt)) {
            activeModeData = buildIpv4ActiveData(ip);
        }
        return activeModeData;
    }

    private ActiveModeData buildIpv4ActiveData(byte[] ip) {
        String host = "";
        for (int j = 0; j < ip.length; j++) {
            host += (ip[j] & 0xff) + "";
        }
        SocketConnection sc = (SocketConnection) dataConnection;
        int port = sc.getServerSocket().getLocalPort();
        String portStr = host + Integer.toString((port >> 8) & 0xff) + ""
                + Integer.toString(port & 0xff);
        return new ActiveModeData(host, portStr);
    }

    private ActiveModeData buildIpv4ExtendedData(byte[] ip) {
        String host = "";
        for (int j = 0; j < ip.length; j++) {
            host += (ip[j] & 0xff) + "";
        }
        host = host.substring(0, host.length() - 1);

        String portStr = messages[18] + host
                + "" + getEncodedLocalPort() + "";
        return new ActiveModeData(host, portStr);
    }

    private ActiveModeData buildIpv6ActiveData(byte[] ip) {
        String host = "";
        for (int j = 0; j < ip.length; j += 2) {
            String ipPart = Integer.toString((ip[j] & 0xff) + 256, 16)
                    .substring(1);
            ipPart += Integer.toString((ip[j + 1] & 0xff) + 256, 16)
                    .substring(1);
            host += ipPart + "";
        }

        host = host.substring(0, host.length() - 1);
        String portStr = messages[61] + host
                + "" + getEncodedLocalPort() + "";
        return new ActiveModeData(host, portStr);
    }

    private int getEncodedLocalPort() {
        SocketConnection sc = (SocketConnection) dataConnection;
        int port = sc.getServerSocket().getLocalPort();
        String txtPort1 = Integer.toString((port >> 8) & 0xff);
        String txtPort2 = Integer.toString(port & 0xff);
        return ((Integer.parseInt(txtPort1)) * 256)
                + Integer.parseInt(txtPort2);
    }

    private byte[] getLocalAddressBytes() throws FtpException {
        byte[] ip = null;

        try {
            if (getPortAddress() != null) {
                InetAddress inetAddress = InetAddress.getByName(getPortAddress());
                ip = inetAddress.getAddress();
            } else {
                SocketConnection sc = (SocketConnection) controlConnection;
                ip = sc.getSocket().getLocalAddress().getAddress();

            }
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }

        return ip;
    }

    /**
     * <p>Closes data connection.</p>
     */
    public void closeDataConnection() {
        dataConnection.close();
    }

    private String getActiveHost(String[] ips) {
        int index = 0;
        // We simply decide if the original hostname in the host field of this
        // object
        // is a fully qualified hostname, or if it is an ip address.
        String activeHost;
        if (isIpAddress(host)) {
            activeHost = ips[0];
        } else {
            activeHost = ips[index++] + "";
            activeHost += ips[index++] + "";
            activeHost += ips[index++] + "";
            activeHost += ips[index++];
        }

        return activeHost;
    }

    private boolean isIpAddress(String toBeChecked) {
        if (toBeChecked.startsWith(messages[23])
                || toBeChecked.startsWith(messages[24])
                || toBeChecked.startsWith(messages[21])) {
            // a hostname may also start like this, so count the address parts
            String candidate = toBeChecked.substring(toBeChecked.indexOf("") - 3);
            StringTokenizer st = new StringTokenizer(candidate.substring(0,
                    candidate.length()), "");
            if (st.countTokens() == 4) {
                return true;
            }
        }
        // check IPv6 with regex
        Pattern pat = Pattern.compile(messages[23]);
        java.util.regex.Matcher m = pat.matcher(toBeChecked);
        int count = 0;
        while (m.find()) {
            count++;
        }
        if (count > 1) {
            return false;
        }
        StringTokenizer st = new StringTokenizer(toBeChecked, "", false);
        Vector v = new Vector();
        while (st.hasMoreElements()) {
            v.add(st.nextToken());
        }
        if (count == 0 && v.size() != 8) {
            return false;
        }
        Pattern hexdtd = Pattern.compile(messages[22]);
        for (int y = 0; y < v.size(); y++) {
            String n = ((String) v.get(y));
            for (int j = 0; j < n.length(); j++) {
                java.util.regex.Matcher m1 = hexdtd.matcher(Character
                        .toString(n.charAt(j)));
                if (!m1.find()) {
                    return false;
                }
            }
        }
        return true;
    }

    private int getPassivePort(String[] ips) {
        // Calculate the passive mode port.
        if (useEpsv) {
            return Integer.parseInt(ips[ips.length - 1]);
        } else {
            return (Integer.parseInt(ips[4]) * 256) + Integer.parseInt(ips[5]);
        }
    }

    private String[] tokenizeToArray(StringTokenizer st) {
        String[] tokens = new String[st.countTokens()];
        int index = 0;
        while (st.hasMoreTokens()) {
            tokens[index++] = st.nextToken();
        }
        return tokens;
    }

    private boolean isNatAddressValid(String address) {
        boolean isValid = true;
        StringTokenizer st = new StringTokenizer(address.substring(0,
                address.length()), "");
        if (st.countTokens() == 4) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * <p>Parses server supplied passive host and port data into array
     * of Strings.</p>
     *
     * @param message server supplied response.
     * @return a String array.
     * @throws FtpException
     */
    private String[] parsePassiveAddress(String message) throws FtpException {
        if (useEpsv) {
            return parseExtendedPassiveAddress(message);
        } else if (StringTools.isValidString(natAddress)) {
            return parseNatPassiveAddress(message);
        }

        int open = -1;
        int close = -1;

        open = message.indexOf("");

        StringTokenizer st = null;
        if (open == -1) {
            String address = parseSimpleAddress(message);
            st = new StringTokenizer(address, "");
        } else {
            close = message.indexOf("", open);
            // strip server text surrounding the passive address
            String str = message.substring(open + 1, close);

            st = new StringTokenizer(str, "");
        }

        int numOfToks = st.countTokens();
        if (numOfToks < 6) {
            throw new FtpException(messages[30]);
        }
        String[] retStr = new String[numOfToks];
        for (int i = 0; i < retStr.length; i++) {
            retStr[i] = st.nextToken();
        }
        return retStr;
    }

    /**
     * Builds the passive address from the configured NAT address followed by the last two (port) fields of the
     * server response.
     */
    private String[] parseNatPassiveAddress(String message) throws FtpException {
        // Validate the new NAT address etc. just for certainty.
        if (isNatAddressValid(natAddress)) {
            StringTokenizer natTokeniser = new StringTokenizer(natAddress
                    .substring(0, natAddress.length()), "");

            int st = message.indexOf("");
            int end = message.indexOf("");

            String str = message.substring(st + 1, end);

            StringTokenizer st1 = new StringTokenizer(str, "");

            String[] strArr = tokenizeToArray(st1);

            int ntc = natTokeniser.countTokens();

            // Form the return string array and return it.
            String[] retStr = new String[ntc + 2];
            int i = 0;
            for (; i < ntc; i++) {
                retStr[i] = natTokeniser.nextToken();
            }
            retStr[i] = strArr[strArr.length - 2];
            retStr[i + 1] = strArr[strArr.length - 1];

            return retStr;
        } else {
            throw new FtpException(messages[12]);
        }
    }

    private String[] parseExtendedPassiveAddress(String message) throws FtpException {
        int open = 0;
        int close = 0;

        if (message.indexOf("") != -1) {
            open = message.indexOf("");
            close = message.indexOf("");
        } else if (message.indexOf("") != -1) {
            open = message.indexOf("");
            close = message.length();
        } else {
            throw new FtpException(messages[28]);
        }
        String str = message.substring(open + 1, close);

        StringTokenizer st = new StringTokenizer(str.substring(0, str
                .length()), "");
        String portStr = st.nextToken();

        SocketConnection sc = (SocketConnection) controlConnection;
        String address = sc.getSocket().getInetAddress()
                .getHostAddress();

        StringTokenizer st2 = new StringTokenizer(address.substring(0, address
                .length()), "");
        int st2Count = st2.countTokens();

        String[] retStr = new String[st2Count + 1];
        int i = 0;
        for (; i < st2Count; i++) {
            retStr[i] = st2.nextToken();
        }
        retStr[i] = portStr;

        return retStr;
    }

    /**
     * Used to parse out (remove all server messages from) supplied default or extended passive address.
     *
     * @return a string containing just the address and port for the passive address.
     */
    private String parseSimpleAddress(String message) throws FtpException {
        StringTokenizer strTokeniser = new StringTokenizer(message, " ");

        if (strTokeniser.countTokens() == 2) {
            strTokeniser.nextToken();
            return strTokeniser.nextToken();
        } else {
            throw new FtpException(messages[47]);
        }

    }

    /**
     * <p>Ensures the control connection is open.</p>
     *
     * @exception FtpException if an error occurs.
     */
    private void ensureControlOpen() throws FtpException {
        if (!controlConnection.isOpen()) {
            throw new FtpException(messages[40]);
        }
    }

    /**
     * @return true if the line starts a multiline response
     */
    private boolean isMultilineStart(String s) {

        return ((s != null) && (s.length() > 3) && (s.charAt(3) == '-'));
    }

    private void readMultilineResponse(StringBuffer buf) throws IOException {
        String code = buf.toString().substring(0, 3);
        String string = code + " ";
        String line;

        while ((line = responseReader.readLine()) != null) {
            if (line == null) {
                continue;
            }
            debugPrint(line);
            buf.append(line).append(lineTerminator);
            if (line.startsWith(string)) {
                break;
            }
        }
    }

    private boolean isMultilineResponse() {
        return lastResponse.startsWith("");
    }

    /**
     * <p>Attempts to negotiate passive mode.</p>
     */
    private void negotiatePassive() throws FtpException {
        if (useEpsv || autoDetectIpv6) {
            // Do this expensive step only when we will need it.
            boolean hostnameIsIPAddress = isIpAddress(host);
            boolean hostnameIsNatAddress = isNatAddressValid(host);
            if (!hostnameIsIPAddress && !hostnameIsNatAddress) {
                // Resolve the host name asynchronously, waiting at most one second.
                try {
                    AsyncReverseDNSLookup rDNSLookupThread = new AsyncReverseDNSLookup(host);
                    Timeout timeoutObj = new Timeout(1000L);

                    rDNSLookupThread.start();

                    while (!timeoutObj.isExceeded()) {
                        Thread.sleep(1);
                        if (rDNSLookupThread.resolved) {
                            host = rDNSLookupThread.hostname;
                            // timeout.getValue() - timeout.remainedTime() is how long we waited
                            debugPrint(messages[70] + (timeoutObj.getValue() - timeoutObj.remainedTime()) + messages[71] + host + "");
                            break;
                        }
                    }
                    if (!rDNSLookupThread.resolved) {
                        String mesg = messages[69];
                        if (timeoutObj.isExceeded()) {
                            mesg += messages[68];
                        }
                        debugPrint(mesg);
                    }
                    hostnameIsIPAddress = isIpAddress(host);
                } catch (Exception e) { // lookup failures are ignored
                }
            }
            useEpsv = hostnameIsIPAddress || isFeatureSupported(messages[27]);
        }

        if (useEpsv) {
            requestExtendedPassive();
        } else {
            requestPassive();
        }
    }

    /**
     * Requests an extended passive, if available, port or defaults to standard passive.
     */
    private void requestExtendedPassive() throws FtpException {
        try {
            if (useEpsv) {
                sendCommandChecked(messages[27]);
            }
        } catch (FtpException fe) {
            // New style not supported, so use standard passive mode.
            useEpsv = false;
            requestPassive();
        }
    }

    /**
     * Requests a standard passive port from the server.
     */
    private void requestPassive() throws FtpException {
        sendCommandChecked(messages[46]);
    }

    /**
     * Indicates if the last response was an error or not.
     *
     * @return a boolean indicating if the response was an error or not.
     */
    private boolean isErrorResponse() {
        return lastResponse.startsWith("")
                || lastResponse.startsWith("");
    }

    /**
     * Converts a byte data in one encoding to another encoding.
     *
     * @return a integer value in another encoding with its value corresponding to the parameter value.
     */
    private int convertByteEncoding(int charDec, String sourceTo,
                                    String targetTo) throws IOException {
        if ((sourceTo == null) || (targetTo == null)) {
            return charDec;
        }
        if ((sourceTo.length() == 0) || (targetTo.length() == 0)) {
            return charDec;
        }
        if (sourceTo.equalsIgnoreCase(targetTo)) {
            return charDec;
        }

        byte[] convertedByte = new byte[1];
        convertedByte[0] = (byte) charDec;

        String convertedString = new String(convertedByte, sourceTo);

        byte[] newConvertByte = convertedString.getBytes(targetTo);

        return newConvertByte[0];
    }

    /**
     * Get a matcher for a machine listing filter This will default to a positive matcher if there is no filter
     *
     * @param pattern
     * @return a matcher
     * @throws FtpException
     */
    private Matcher createMachineMatcher(String pattern) throws FtpException {
        try {
            return (!StringTools.isValidString(pattern)) ? (Matcher) new PositiveMatcher()
                    : matcherFactory.create(pattern);
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Fire a list event with the enumeration of returned objects. If there were no list its ok to have an event with an
     * empty list
     *
     * @param fileList FTPfiles or names of files
     */
    private void fireListingEvent(Vector fileList) {
        fireEvent(new FtpListingEvent(ftp, fileList.elements()));
    }

    private static char[] toXorChars(String in) {
        char[] ca = in.toCharArray();
        if (ca.length < 2) {
            ca[0] ^= 0x0E;
        }

        return ca;
    }

    private static String xorDecode(char[] input) {
        int length = input.length;
        char[] chars = input;

        for (int i = 0; (length = chars.length) > i; i++) {
            chars[i] ^= (((i % 5) == 0) ? 0x51 : (((i % 5) == 1) ? 0x7f
                    : (((i % 5) == 2) ? 0x63 : (((i % 5) == 3) ? 0x5a : 0x0E))));
        }

        return (new String(chars)).intern();
    }

    private class ActiveModeData {
        private String hostname = null;
        private String commandData = null;

        public ActiveModeData(String hostname, String commandData) {
            super();
            this.hostname = hostname;
            this.commandData = commandData;
        }

        public String getHostname() {
            return hostname;
        }

        public String getCommandData() {
            return commandData;
        }

        public boolean isEPRTRequired() {
            if (this.getCommandData().startsWith("")) {
                return true;
            }
            return false;
        }
    }

    private class AsyncReverseDNSLookup extends Thread {

        private String hostname = null;
        private boolean resolved = false;

        public AsyncReverseDNSLookup(String hostname) {
            super();
            this.hostname = hostname;
        }

        @Override
        public void run() {
            boolean isError = false;
            try {
                this.hostname = InetAddress.getByName(hostname)
                        .getHostAddress();
            } catch (Exception e) {
                isError = true;
                resolved = false;
            } finally {
                if (!isError) {
                    resolved = true;
                }
            }

        }


    }

    private static final class DataConnectionOutputStream extends OutputStream {
        private final FtpBaseImplementation owner;
        private final FtpConnection connection;
        private final OutputStream stream;

        public DataConnectionOutputStream(FtpBaseImplementation owner, FtpConnection connection) throws FtpException {
            this.owner = owner;
            this.connection = connection;
            this.stream = this.connection.getOutputStream();
        }

        @Override
        public void close() throws IOException {
            IOTools.close(stream);
            connection.close();
            try {
                owner.readResponse();
            } catch (FtpException e) {
            }
        }

        @Override
        public void flush() throws IOException {
            stream.flush();
        }

        @Override
        public void write(int b) throws IOException {
            stream.write(b);
        }

        @Override
        public void write(byte[] b) throws IOException {
            stream.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            stream.write(b, off, len);
        }
    }

    private static class DataConnectionInputStream extends InputStream {
        private final FtpBaseImplementation owner;
        private final FtpConnection connection;
        private final InputStream stream;

        public DataConnectionInputStream(FtpBaseImplementation owner, FtpConnection connection) throws FtpException {
            this.owner = owner;
            this.connection = connection;
            this.stream = this.connection.getInputStream();
        }

        @Override
        public int available() throws IOException {
            return stream.available();
        }

        @Override
        public int read() throws IOException {
            return stream.read();
        }

        @Override
        public void close() {
            IOTools.close(stream);
            connection.close();
            try {
                owner.readResponse();
            } catch (FtpException ignored) {
            }
        }

        @Override
        public void reset() throws IOException {
            stream.reset();
        }

        @Override
        public boolean markSupported() {
            return stream.markSupported();
        }

        @Override
        public void mark(int readlimit) {
            stream.mark(readlimit);
        }

        @Override
        public long skip(long n) throws IOException {
            return stream.skip(n);
        }

        @Override
        public int read(byte[] b) throws IOException {
            return stream.read(b);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return stream.read(b, off, len);
        }
    }
}
