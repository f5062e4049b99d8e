package com.elrorio.inet.ftp;

import com.elrorio.util.DiskIterator;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.JDKMatcherFactory;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.MatcherFactory;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The Ftp class provides an easy-to-use API for performing FTP operations.
 */

public class Ftp {
    public static final int AUTO = 0;
    public static final int ASCII = 1;
    public static final int BINARY = 2;

    public static final String CURRENT_DIR = "";
    public static final String UP_DIR = 
        decodeString(toXorChars(""));

    private File localDir = null;
    private FtpFileParser fileParser = null;
    private FtpImplementation implementation = null;

    private Vector downloadItems = new Vector();
    private HashMap<String, FtpDownloadItem> downloadItemsByFile = new HashMap<>();

    private Vector uploadItems = new Vector();
    private HashMap<String, FtpUploadItem> uploadItemsByFile = new HashMap<>();

    public Ftp(FtpImplementation implementation) {
        super();

        LicenseChecker licenseChecker = new LicenseChecker();
        if (!licenseChecker.checkLicense())
        {
            throw new RuntimeException(
                licenseChecker.getMessage());
        }

        this.implementation = implementation;
        this.implementation.setFtp(this);
    }

    public Ftp() {
        this(new FtpBaseImplementation());
    }

    public Ftp(String hostname, String username, String password,
        FtpImplementation implementation) {

        this(implementation);

        this.implementation.setHost(hostname);
        this.implementation.setUser(username);
        this.implementation.setPassword(password);
    }

    public Ftp(String hostname, String username, String password, int port,
        FtpImplementation implementation) {

        this(hostname, username, password, implementation);
        this.implementation.setPort(port);
    }

    public Ftp(String hostname, String username, String password,
        File localDir, FtpImplementation implementation) {

        this(hostname, username, password, implementation);
        this.localDir = localDir;
    }

    public Ftp(String hostname, String username, String password) {

        this(hostname, username, password, new FtpBaseImplementation());
    }

    /**
     * Constructor.
     *
     * Configures the Ftp class with a hostname, username, password
     * and account for the ftp session
     *
     * @param hostname The FTP server hostname/IP
     * @param username The FTP login username
     * @param password The FTP login password
     * @param account The FTP account name
     */
    public Ftp(String hostname, String username, String password,
        String account) {

        this(hostname, username, password, new FtpBaseImplementation());
        setAccount(account);
    }

    public Ftp(String hostname, String username, String password, int port) {

        this(hostname, username, password, port, new FtpBaseImplementation());
    }

    public Ftp(String hostname, String username, String password,
        File localDir) {

        this(hostname, username, password, localDir, new FtpBaseImplementation());
    }

    /**
     * Sets the time zone to be used when calculating timestamps.
     *
     * @param timezone The timezone which should be used when calculating times.
     */
    public synchronized void setTimezone(TimeZone timezone)
    {
        implementation.setTimezone(timezone);
    }

    /**
     * Gets the time zone which is being used when calculating timestamps.
     *
     * @return Returns the timezone being used when calculating timestamps
     */
    public synchronized TimeZone getTimeZone()
    {
        return implementation.getTimeZone();
    }

    /**
     * Sets whether remote timestamps should be preserved after file download.
     * If the flag is set to true (<code>setPreserveDownloadTimestamp(true)</code>),
     * the local downloaded file's timestamp will be set to that of the remote
     * file from which it was downloaded.
     *
     * @param preserveDownloadTimestamp <code>true</code> if file timestamps should
     * be preserved during the download of files
     */
    public synchronized void setPreserveDownloadTimestamp(boolean preserveDownloadTimestamp)
    {
        implementation.setPreserveDownloadTimestamp(preserveDownloadTimestamp);
    }

    /**
     * Gets whether remote timestamps should be preserved after file download.
     *
     * @return <code>true</code> if file timestamps are being preserved during
     * downloads, otherwise <code>false</code>.
     *
     * @see #setPreserveDownloadTimestamp
     */
    public synchronized boolean getPreserveDownloadTimestamp()
    {
        return implementation.getPreserveDownloadTimestamp();
    }

    /**
     * Gets whether local timestamps should be preserved after file upload.
     * If the flag is set to true, the resulting remote file's timestamp will
     * be set to that of the local file which was uploaded.
     *
     * @return <code>true</code> if file timestamps are being preserved
     * just after the upload of files
     */
    public synchronized boolean getPreserveUploadTimestamp()
    {
        return implementation.getPreserveUploadTimestamp();
    }

    /**
     * Sets whether local timestamps should be preserved after upload to remote host.
     * If the flag is set to true (<code>setPreserveUploadTimestamp(true)</code>),
     * the resulting remote file's timestamp will be set to that of the local
     * file which was uploaded.
     *
     * @param preserveUploadTimestamp <code>true</code> if file timestamps should be
     * preserved during the 'upload' of files
     */
    public synchronized void setPreserveUploadTimestamp(boolean preserveUploadTimestamp)
    {
        implementation.setPreserveUploadTimestamp(preserveUploadTimestamp);
    }

    /**
     * Specify whether EPSV and EPRT should be automatically attempted for using IPv6.
     *
     * @param autoDetectIpv6 <code>true</code> if support for IPv6 should be attempted
     * for using EPSV and EPRT
     *
     * @see #getAutoDetectIpv6
     */
    public synchronized void setAutoDetectIpv6(boolean autoDetectIpv6)
    {
        implementation.setAutoDetectIpv6(autoDetectIpv6);
    }

    /**
     * Determines whether support for IPv6 should be detected for using EPSV and EPRT.
     *
     * @return <code>true</code> if EPSV and EPRT should be attempted to be auto
     * detected and used, otherwise <code>false</code>.
     *
     * @see #setAutoDetectIpv6
     */
    public synchronized boolean getAutoDetectIpv6()
    {
        return implementation.getAutoDetectIpv6();
    }

    /**
     * Specify the username and password to be used when authenticating
     * with a proxy.
     *
     * @param username The proxy authentication username
     * @param password The proxy authentication password
     *
     * @see #setProxyHost
     * @see #setProxyType
     * @see #clearProxySettings
     */
    public void setProxyAuthentication(String username, String password)
    {
        implementation.setProxyAuthentication(username, password);
    }

    /**
     * Define the host and port to be used for the proxy.
     *
     * @param hostname Proxy server hostname
     * @param port Proxy server port
     *
     * @see #setProxyType
     * @see #setProxyAuthentication
     * @see #clearProxySettings
     */
    public void setProxyHost(String hostname, int port)
    {
        implementation.setProxyHost(hostname, port);
    }

    /**
     * Sets the proxy type identifier which should be used to indicate what style of
     * proxy is to be used.
     *
     * @param proxyType The proxy type identifier.
     *
     * @see #setProxyHost
     * @see #setProxyAuthentication
     * @see #clearProxySettings
     */
    public void setProxyType(String proxyType)
    {
        implementation.setProxyType(proxyType);
    }

    /**
     * Clears all proxy settings.
     *
     * @see #setProxyAuthentication
     * @see #setProxyHost
     * @see #setProxyType
     */
    public void clearProxySettings()
    {
        implementation.clearProxySettings();
    }

    /**
     * Sets ASCII mode for file transfer.
     *
     * @throws FtpException if the transfer mode cannot be set.
     */

    public synchronized void setAscii()
        throws FtpException {

        implementation.setTransferMode(ASCII);
    }

    /**
     * @param auto Whether or not to auto detect transfer mode.
     */

    public synchronized void setAuto(boolean auto) {
        implementation.setAuto(auto);
    }

    /**
     * Sets binary mode for file transfer.
     *
     * @throws FtpException if the transfer mode cannot be set.
     */

    public synchronized void setBinary()
        throws FtpException {

        implementation.setTransferMode(BINARY);
    }

    /**
     * Sets the per-read I/O buffer size.
     *
     * This method sets the maximum number of bytes read out of the ftp
     * data stream per read operation for the transfer of files to and
     * from an FTP server.
     *
     * @param blockTransferSize The maximum number of bytes per read.
     */

    public synchronized void setBlockTransferSize(int blockTransferSize) {
        implementation.setBlockTransferSize(blockTransferSize);
    }

    /**
     * Gets the per-read I/O buffer size.
     *
     * @return How many bytes are read out of the data ftp data stream per
     * read operation.
     */

    public synchronized int getBlockTransferSize() {
        return implementation.getBlockTransferSize();
    }

    /**
     * Sets the character encoding used by the client
     *
     * @param encoding The desired character encoding for this Ftp client.
     */
    public synchronized void setCharacterEncoding(String encoding) {
        implementation.setEncoding(encoding);
    }

    /**
     * Gets the Character Encoding used by the client
     *
     * @return The character encoding currently in use for this Ftp client.
     */
    public synchronized String getCharacterEncoding() {
        return implementation.getEncoding();
    }

    /**
     * Specify whether a connection attempt should first be made before issuing
     * individual commands.
     *
     * @param connectBeforeCommand <code>true</code> or <code>false</code> to
     * specify whether a connect attempt should be made prior to each command.
     */
    public synchronized void setConnectBeforeCommand(boolean connectBeforeCommand)
    {
        implementation.setConnectBeforeCommand(connectBeforeCommand);
    }

    /**
     * Gets the current state of the flag to connect-before-command for each command.
     *
     * @see #setConnectBeforeCommand
     *
     * @return <code>true</code> or <code>false</code> to indicate whether
     * connecting before each command or not.
     */
    public synchronized boolean getConnectBeforeCommand()
    {
        return implementation.getConnectBeforeCommand();
    }

    /**
     * Checks to see if the client is connected to an FTP server.
     *
     * @return True if the client is connected.
     */

    public synchronized boolean isConnected() {
        return implementation.isConnected();
    }

    /**
     * Controls what port is used by the client to get the data connection.
     * This method is a convenience method that sets both the start and the
     * end of the data port range to the given port.
     *
     * @param configuredDataPort The configuredDataPort to be used by the client.
     */

    public void setDataPort(int configuredDataPort) {

        try {
            implementation.setDataPortStart(configuredDataPort);
            implementation.setDataPortEnd(configuredDataPort);
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }
    }

    /**
     * @return What configuredDataPort client is configured to use to get the data
     * connection.
     */

    public int getDataPort() {
        return implementation.getDataPort();
    }

    /**
     * @return What is being used as the end port for data connections.
     */

    public synchronized int getDataPortEnd() {
        return implementation.getDataPortEnd();
    }

    /**
     * Controls what ports are used by the client to get the data connection.
     * This method allows for a range of ports to be specified to be used by
     * future connections.
     *
     * @param dataPortStart The first port to try and use.
     * @param dataPortEnd The last port to try and use.
     */

    public synchronized void setDataPortRange(int dataPortStart, int dataPortEnd) {
        implementation.setDataPortEnd(dataPortEnd);
        implementation.setDataPortStart(dataPortStart);
    }

    /**
     * @return What the client is using as its starting port for data
     * connections.
     */

    public synchronized int getDataPortStart() {
        return implementation.getDataPortStart();
    }

    /**
     * If turned on this causes the system to print message to a PrintStream for
     * debugging purposes.
     *
     * @param debug True turns on debugging.
     */

    public synchronized void setDebug(boolean debug) {
        implementation.setDebug(debug);
    }

    /**
     * @return If debugging has been turned on for this object.
     */

    public synchronized boolean getDebug() {
        return implementation.getDebug();
    }

    /**
     * Sets the stream to be used when debugging.
     *
     * @param debugStream The stream to use for debugging.
     */

    public synchronized void setDebugStream(PrintStream debugStream) {
        implementation.setDebugStream(debugStream);
    }

    /**
     * @return The stream used when debugging.
     */

    public synchronized PrintStream getDebugStream() {
        return implementation.getDebugStream();
    }

    /**
     * Change the current working directory on the server.
     *
     * @param dirName The directory to use as the new current working.
     */

    public synchronized void setDir(String dirName)
        throws FtpException {

        implementation.setDir(dirName);
    }

    /**
     * Get the current working directory on the server.
     *
     * @return The name of the current working directory on the server.
     */

    public synchronized String getDir()
        throws FtpException {

        return implementation.getDir();
    }

    /**
     * Get a Enumeration of FtpFiles representing the entries in a particular
     * directory on the remote server.
     *
     * @param path What directory to list.
     * @return An enumeration of FtpFile objects.
     */

    public synchronized Enumeration getDirListing(String path)
        throws FtpException {

        return implementation.getDirListing(path).elements();
    }

    /**
     * Get a Enumeration of FtpFiles representing the entries in the current
     * working directory.
     *
     * @return An enumeration of FtpFile objects representing directory listing.
     */

    public synchronized Enumeration getDirListing()
        throws FtpException {

        return getDirListing(CURRENT_DIR);
    }

    /**
     * Gets a directory listing as a String.
     *
     * Similar to <code>getDirListing</code> except it only returns the string
     * representation of what the server has sent.
     *
     * @param path The directory to list.
     * @return The string returned for the LIST command.
     */

    public synchronized String getDirListingAsString(String path)
        throws FtpException {

        return implementation.getDirListingAsString(path);
    }

    /**
     * Gets the string representation of the server's answer to a LIST command.
     *
     * @return The string returned for the LIST command.
     */

    public synchronized String getDirListingAsString()
        throws FtpException {

        return getDirListingAsString(CURRENT_DIR);
    }

    /**
     * Get the FtpFile objects of the current directory that match an
     * optional pattern.
     *
     * @param fileSpec Is the filename pattern that all the returned files will match.
     * @return An enumeration of FtpFile objects that have names that match
     * the pattern.
     */

    public synchronized Enumeration getDirListingRegex(String fileSpec)
        throws FtpException {

        Matcher fileSpecMatcher = compileMatcher(fileSpec);
        Vector dirListing = new Vector();

        Enumeration tmpDirListing = implementation.getDirListing(CURRENT_DIR).elements();

        while (tmpDirListing.hasMoreElements()) {
            FtpFile currentFile = (FtpFile)tmpDirListing.nextElement();

            if (fileSpecMatcher.matches(currentFile.getFilename())) {
                dirListing.add(currentFile);
            }
        }

        return dirListing.elements();
    }

    /**
     * Move to the parent directory.
     */

    public synchronized void setDirUp()
        throws FtpException {

        implementation.dirUp();
    }

    /**
     * Specifies whether or not a SIZE command should indicate an error when the
     * server returns an error code from the SIZE command.
     *
     * @param errorOnSizeCommand <code>true</code> if errors of the SIZE command
     * should be reported
     */
    public void setErrorOnSizeCommand(boolean errorOnSizeCommand)
    {
        implementation.setErrorOnSizeCommand(errorOnSizeCommand);
    }

    /**
     * Gets whether a SIZE command should re-throw an FtpException thrown
     * when the FTP server responds with an error code to the SIZE command
     *
     * @return <code>true</code> if errors should cause an exception to be
     * thrown, otherwise <code>false</code>.
     */
    public boolean getErrorOnSizeCommand()
    {
        return implementation.getErrorOnSizeCommand();
    }

    /**
     * Check to see if a particular feature is supported by the connected server.
     *
     * @return <code>true</code> If the feature is found, otherwise <code>false</code>.
     * @param featureName is the string name for the feature to check for.
     * @throws FtpException
     */

    public boolean isFeatureSupported(String featureName)
        throws FtpException {

        return implementation.isFeatureSupported(featureName);
    }

    /**
     * A list of supported server features.
     *
     * @return A list of supported features.
     * @throws FtpException
     */

    public Enumeration getFeatures()
        throws FtpException {

        return implementation.getFeatures().elements();
    }

    /**
     * Sets the timestamp of a particular file on a remote host.
     *
     * @param filename The name of the file to change the timestamp for.
     * @param timestamp The timestamp to apply to the file.
     */

    public synchronized void setFileTimestamp(String filename, Date timestamp)
        throws FtpException {

        implementation.setFileTimeStamp(filename, timestamp);
    }

    /**
     * Get the timestamp of a particular file on a remote host.
     *
     * @param filename The name of the file to get the timestamp of.
     * @return The timestamp of the file.
     */

    public synchronized Date getFileTimestamp(String filename)
        throws FtpException {

        return implementation.getFileTimeStamp(filename);
    }

    /**
     * Sets the creation timestamp of a particular file on a remote host.
     *
     * @param filename The name of the file to change the timestamp for.
     * @param creationTimestamp The timestamp to apply to the file.
     * @throws FtpException if the timestamp cannot be set.
     *
     * @see #setFileModificationTime(String, java.util.Date)
     */
    public synchronized void setFileCreationTime(String filename, Date creationTimestamp)
        throws FtpException
    {
        implementation.setFileCreationTime(filename, creationTimestamp);
    }

    /**
     * Sets the modification timestamp of a particular file on a remote host.
     *
     * @param filename The name of the file to change the timestamp for.
     * @param modificationTimestamp The timestamp to apply to the file.
     * @throws FtpException if the timestamp cannot be set.
     */
    public synchronized void setFileModificationTime(String filename, Date modificationTimestamp)
        throws FtpException
    {
        implementation.setFileModificationTime(filename, modificationTimestamp);
    }

    /**
     * Get the size of a particular file on a remote host.
     *
     * @param filename The name of the file.
     * @return The size of the file.
     */

    public synchronized long getFilesize(String filename)
        throws FtpException {

        return implementation.getFileSize(filename);
    }

    /**
     * Sets the {@link FtpFileParser} that is used when doing a
     * directory listing.
     *
     * @param fileParser The file parser to use.
     */

    public synchronized void setFtpFileParser(FtpFileParser fileParser) {
        this.fileParser = fileParser;
    }

    /**
     * Gets the {@link FtpFileParser} to be used when parsing the
     * server's response to a LIST command.
     *
     * @return The {@link FtpFileParser} to be used for parsing LIST
     * results.
     */
    public FtpFileParser getFtpFileParser()
    {
        return fileParser;
    }

    /**
     * Sets the hostname that FTP session should talk to.
     *
     * @param hostname Is the DNS hostname of the ftp server.
     */

    public synchronized void setHostname(String hostname) {
        implementation.setHost(hostname);
    }

    /**
     * Sets the account name to be used.
     *
     * @param theAccount The account name to use
     */
    public synchronized void setAccount(String theAccount)
    {
        implementation.setAccount(theAccount);
    }

    /**
     * Gets the account name to be used.
     *
     * @see #setAccount
     *
     * @return Account name used
     */
    public synchronized String getAccount()
    {
        return implementation.getAccount();
    }

    /**
     * @return The DNS hostname used to open an ftp session.
     */

    public synchronized String getHostname() {
        return implementation.getHost();
    }

    /**
     * Get an <code>InputStream</code> for reading in remote files.
     *
     * @param filename Is the file to open.
     * @param offset Is where in the file to start, in bytes.
     * @return An <code>InputStream</code> for reading in remote files.
     * @see #getOutputStream
     */

    public synchronized InputStream getInputStream(String filename, long offset)
        throws FtpException {

        return implementation.getInputStream(filename, offset);
    }

    /**
     * Sets the time that a linger occurs on a connection.
     *
     * @param lingerValue The linger time before closing a connection.
     */

    public synchronized void setLinger(int lingerValue) {
        implementation.setLinger(lingerValue);
    }

    /**
     * @return The time the client will linger before closing a
     * connection.
     */

    public synchronized int getLinger() {
        return implementation.getLinger();
    }

    /**
     * Set local directory used for uploads and downloads.
     *
     * @param localDir The directory to use by default when doing uploads
     * and downloads.
     * @throws IllegalArgumentException if the file passed in is not an
     * existing directory.
     */

    public synchronized void setLocalDir(File localDir) {

        if (localDir.exists() && localDir.isDirectory()) {
            this.localDir = localDir;
        } else {
            throw new IllegalArgumentException(strings[20] + localDir.toString());
        }
    }

    /**
     * @return The directory used by default when doing uploads and downloads.
     */

    public synchronized File getLocalDir() {

        if (localDir == null) {
            initLocalDir();
        }

        return localDir;
    }

    /**
     * Get a listing of files in the current local directory.
     *
     * @return The listing of the local directory.
     */

    public synchronized Enumeration getLocalDirListing() {
        return new DiskIterator(getLocalDir().toString(), CURRENT_DIR, false,
            true, false);
    }

    /**
     * Get a machine listing of files and directories in a given directory.
     *
     * @return An Enumeration of FtpFiles.
     * @see #getSystemType
     * @see #getFeatures
     * @see #getFtpFileParser
     * @param path Is the directory to view.
     * @throws FtpException When there is a problem connecting.
     */

    public Enumeration getMachineDirListing(String path)
        throws FtpException {

        return implementation.getMachineDirListing(path).elements();
    }

    /**
     * Get a machine listing of files and directories in a given directory
     * using the facts specified.
     *
     * @return An Enumeration of FtpFiles.
     * @see #getSystemType
     * @see #getFeatures
     * @see #getFtpFileParser
     * @param path Is the directory to view.
     * @param facts Is the list of facts to retrieve info for
     * @throws FtpException When there is a problem connecting.
     * @see #getMachineDirListing(String path)
     */
    public Enumeration getMachineDirListing(String path, String facts)
        throws FtpException
    {
        return implementation.getMachineDirListing(path, facts).elements();
    }

    /**
     * Get a <code>FtpFile</code> object that corresponds to the
     * specified file obtained by a machine listing.
     *
     * @param path denotes the filename for which file information is
     * needed
     * @return an object containing file information for the
     * specified directory or file.
     * @see #getSystemType
     * @see #getFeatures
     * @see #getFtpFileParser
     * @throws FtpException When there is a problem connecting.
     */

    public FtpFile getMachineFileListing(String path)
        throws FtpException
    {
        return implementation.getMachineFileListing(path);
    }

    /**
     * @return Current transfer mode being used.
     */

    public synchronized int getMode() {
        return implementation.getTransferMode();
    }

    /**
     * Get a listing of all the filenames in a given directory.
     *
     * @param path The directory to view.
     * @return An enumeration of filenames represented as strings.
     */

    public synchronized Enumeration getNameListing(String path)
        throws FtpException {

        return implementation.getNameListing(path).elements();
    }

    /**
     * Get a listing of all the filenames in the current working directory.
     *
     * @return An enumeration list of filenames represented as strings.
     */

    public synchronized Enumeration getNameListing()
        throws FtpException {

        return getNameListing(CURRENT_DIR);
    }

    /**
     * Get an <code>OutputStream</code> for writing out remote files.
     *
     * @param filename Is the file to open.
     * @param offset Is where to start writing the file in bytes.
     * @param append True if the file should be opened in append mode.
     * @return An <code>OutputStream</code> for writing out remote files.
     * @see #getInputStream
     */

    public synchronized OutputStream getOutputStream(String filename,
        long offset, boolean append)
        throws FtpException {

        return implementation.getOutputStream(filename, append, offset);
    }

    /**
     * Whether or not to use compression for sending data to and from ftp server.
     *
     * @param compression True switches on compression.
     */

    public synchronized void setCompression(boolean compression) {
        implementation.setCompression(compression);
    }

    /**
     * @return The state of the compression flag.
     */

    public synchronized boolean getCompression() {
        return implementation.getCompression();
    }

    /**
     * Sets the address to be used for data connections when using passive
     * connections in place of the address returned by the server.
     *
     * @param natAddress This is the DNS hostname/IP to use.
     * @see #setPassive(boolean passive)
     */
    public void setNATAddress(String natAddress)
        throws FtpException
    {
        implementation.setNATAddress(natAddress);
    }

    /**
     * Provides the NAT address set using the <code>setNATAddress</code> call.
     *
     * @return The NAT address.
     * @see #setNATAddress
     */
    public String getNATAddress()
    {
        return implementation.getNATAddress();
    }

    /**
     * Whether or not to use passive mode or active mode for data connections.
     *
     * @param passive True causes the client to use passive mode.
     */

    public synchronized void setPassive(boolean passive) {
        implementation.setPassive(passive);
    }

    /**
     * @return The state of the passive flag.
     */

    public synchronized boolean getPassive() {
        return implementation.isPassive();
    }

    /**
     * Sets the password to be used when logging into the ftp server.
     *
     * @param password The password used for authentication.
     */

    public synchronized void setPassword(String password) {
        implementation.setPassword(password);
    }

    /**
     * Get the password used when logging into the ftp server.
     *
     * @return The password used for authentication.
     */

    public synchronized String getPassword() {
        return implementation.getPassword();
    }

    /**
     * Sets the port to use when making a connection to an FTP server.
     *
     * @param port The port of the FTP server.
     */

    public synchronized void setPort(int port) {
        implementation.setPort(port);
    }

    /**
     * @return The port used when making a connection to an FTP server.
     */

    public synchronized int getPort() {
        return implementation.getPort();
    }

    /**
     * Specifies the address to use when the server connects back to the
     * client when active connections are used.
     *
     * @param theAddr The address the remote FTP server should use when actively
     * connecting to the client.
     */
    public void setPortAddress(String theAddr)
    {
        implementation.setPortAddress(theAddr);
    }

    /**
     * Gets the address on which the server should connect to the client when
     * performing operations which require an active connection from the
     * server.
     *
     * @return The address configured with <code>setPortAddress</code>.
     *
     * @see #setPortAddress
     */
    public String getPortAddress()
    {
        return implementation.getPortAddress();
    }

    /**
     * Gets the code returned by the last command received from the remote server.
     *
     * @return The code received from the FTP server in response to the last command executed.
     */

    public synchronized int getResponseCode() {
        return implementation.getResponseCode();
    }

    /**
     * Get the string representation of the system type of the connected
     * server.
     *
     * @return The string name of the system type returned by the server.
     */

    public synchronized String getSystemType()
        throws FtpException {

        return implementation.getSystemType();
    }

    /**
     * Sets the size of the send buffer used for data transfer.
     *
     * @param size The size of the send buffer.
     */

    public synchronized void setSendBufferSize(int size) {
        implementation.setSendBufferSize(size);
    }
    
    /**
     * Sets the size of the receive buffer used for data transfer.
     *
     * @param size The size of the receive buffer.
     */
    public synchronized void setReceiveBufferSize(int size) {
        implementation.setReceiveBufferSize(size);
    }

    /**
     * Set the timeout for an active network connection.
     *
     * @param timeout The timeout for the connection.
     */

    public synchronized void setTimeout(int timeout) {
        implementation.setTimeout(timeout);
    }

    /**
     * @return The timeout for the connection.
     */

    public synchronized int getTimeout() {
        return implementation.getTimeout();
    }

    /**
     * Sets whether SO_KEEPALIVE is used for the connection to the server.
     *
     * @param keepAliveFlag Whether or not to keep connections alive.
     */

    public synchronized void setKeepAlive(boolean keepAliveFlag) {
        implementation.setKeepAlive(keepAliveFlag);
    }

    /**
     * Gets the connection keep alive setting.
     *
     * @param keepAliveFlag The flag passed to the implementation.
     * @return Whether keep alive is set for new connections.
     */

    public synchronized boolean getKeepAlive(boolean keepAliveFlag) {
        return implementation.getKeepAlive(keepAliveFlag);
    }

    /**
     * Sets the username that ftp session should talk to.
     *
     * @param username The ftp login identifier.
     */

    public synchronized void setUsername(String username) {
        implementation.setUser(username);
    }

    /**
     * Specifies whether the EPSV command will be preferred over
     * the PASV command for obtaining a data connection
     * when the client has been told to use passive mode.
     *
     * @param useEpsv Whether or not to use the EPSV command in
     * place of the PASV command to obtain a data connection
     *
     * @see #getUseEPSV()
     * @see #setPassive
     */
    public synchronized void setUseEPSV(boolean useEpsv) {
        implementation.setUseEPSV(useEpsv);
    }

    /**
     * Determines whether the EPRT command is used in place of the PORT
     * command.
     *
     * @return <code>true</code> If EPRT is preferred over PORT
     *
     * @see #setUseEPRT(boolean)
     * @see #setPassive
     */
    public synchronized boolean getUseEPRT()
    {
        return implementation.getUseEPRT();
    }

    /**
     * Specifies whether the EPRT command will be preferred over
     * the PORT command for obtaining a data connection
     * when the client has been told to use active mode.
     *
     * @param useEprt Whether or not to use the EPRT command in
     * place of the PORT command to obtain a data connection
     *
     * @see #setUseEPSV
     * @see #getUseEPRT
     * @see #getUseEPSV
     * @see #setPassive
     */
    public synchronized void setUseEPRT(boolean useEprt)
    {
        implementation.setUseEPRT(useEprt);
    }

    /**
     * Determines whether the EPSV command should be used for establishing
     * passive FTP connections rather than the PASV command.
     *
     * @return <code>true</code> If EPSV is preferred over PASV.
     *
     * @see #setUseEPSV
     * @see #setUseEPRT
     * @see #getUseEPRT
     */
    public synchronized boolean getUseEPSV()
    {
        return implementation.getUseEPSV();
    }

    /**
     * Get the username that ftp session should talk to.
     *
     * @return The ftp login identifier that the user is logging in as.
     */

    public synchronized String getUsername() {
        return implementation.getUser();
    }

    /**
     * Sets the character encoding used for sending commands over the wire.
     *
     * @param wireEncoding The encoding to use for commands.
     */

    public synchronized void setWireEncoding(String wireEncoding) {
        implementation.setWireEncoding(wireEncoding);
    }

    /**
     * @return Wire encoding used for sending commands over the wire.
     */

    public synchronized String getWireEncoding() {
        return implementation.getWireEncoding();
    }

    /**
     * Add a listener to receive file upload and download event notifications.
     *
     * @param listener The listener to add.
     */

    public synchronized void addFtpListener(FtpListener listener) {
        implementation.addListener(listener);
    }

    /**
     * Changes the password for the current user.
     *
     * @param oldPassword The old password to change.
     * @param newPassword The new Password to change to.
     */

    public synchronized void changePassword(String oldPassword, String newPassword)
        throws FtpException {

        implementation.changePassword(oldPassword, newPassword);
    }

    /**
     * Checks whether the CRC of specified local file matches to the CRC on the remote server.
     *
     * @param localFile the local file the CRC of which must be checked.
     * @param remoteFile the name of remote file to be compared with using CRC.
     *
     * @return A boolean specifying whether the CRCs match or not.
     *
     * @throws FtpException if there was an error connecting to the ftp server or if
     * the checksum feature is not supported by the server.
     */

    public synchronized boolean checksum(File localFile, String remoteFile)
        throws FtpException {

        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(localFile);
            return checksumMatches(fis, remoteFile);
        }
        catch (IOException exc)
        {
            throw new FtpException(exc.getMessage(), exc);
        }
        finally
        {
            IOTools.close(fis);
        }
    }

    /**
     * Checks whether the CRC of the local byte[] matches to the CRC of file located on remote server.
     *
     * @param localData the local byte[] array data to be compared with using CRC.
     * @param remoteFile the name of remote file to be compared with using CRC.
     *
     * @return A boolean specifying whether the CRCs match or not.
     *
     * @throws FtpException if there was an error connecting to the ftp server or if
     * the checksum feature is not supported by the server.
     */

    public synchronized boolean checksum(byte[] localData, String remoteFile)
        throws FtpException {

        ByteArrayInputStream bais = new ByteArrayInputStream(localData);
        return checksumMatches(bais, remoteFile);
    }

    /**
     * Connects the client to the FTP server.
     *
     * @throws FtpException if the connection fails.
     */

    public synchronized void connect()
        throws FtpException {

        implementation.connect();
    }

    /**
     * Connects the client to the FTP server.
     *
     * @param passiveEnabled The flag passed to the implementation's connect.
     *
     * @throws FtpException if the connection fails.
     *
     * @see #login
     */
    public synchronized void connect(boolean passiveEnabled)
        throws FtpException
    {
        implementation.connect(passiveEnabled);
    }

    /**
     * Deletes a directory on the remote server.
     *
     * @param dirName The directory to delete.
     * @param empty The flag passed to the implementation's deleteDir.
     */

    public synchronized void deleteDir(String dirName, boolean empty)
        throws FtpException {

        implementation.deleteDir(dirName, empty);
    }

    /**
     * Deletes a directory on the remote server.
     *
     * @param dirName The directory to delete.
     */

    public synchronized void deleteDir(String dirName)
        throws FtpException {

        deleteDir(dirName, false);
    }

    /**
     * Deletes a file on the remote server.
     *
     * @param filename The name of the file to remove.
     */

    public synchronized void deleteFile(String filename)
        throws FtpException {

        implementation.deleteFile(filename);
    }

    /**
     * Disconnect the client.
     */

    public synchronized void disconnect() {
        implementation.disconnect();
    }

    /**
     * Download a file and write it to an output stream.
     *
     * @param out is the out to have writen to.
     * @param filename is the name of the file to download.
     * @throws FtpException is thrown for a variety of reasons.
     */

    public synchronized void download(OutputStream out, String filename)
        throws FtpException {

        implementation.setTargetFile(filename);

        try {
            implementation.download(out, filename, 0);
        } finally {
            implementation.setTargetFile(null);
        }
    }

    /**
     * Download a remote file and store it on the disk at the given local
     * path, relative to the local directory.
     *
     * @param localPath The path and filename to write on the local system.
     * @param filename The name of the remote file to download.
     * @return The resulting local file object.
     */

    public synchronized File download(String localPath, String filename)
        throws FtpException {

        File localFile = new File(getLocalDir(), localPath);
        FtpException downloadException = null;

        ensureParentDir(localFile);

        OutputStream out = openOutputStream(localFile);
        implementation.setTargetPath(localFile.getAbsolutePath());

        String remoteDir = implementation.getDir();

        try {
            download(out, filename);
        } catch (FtpException ex) {
            downloadException = ex;
            throw ex;
        } finally {
            implementation.setTargetPath(null);
            closeQuietly(out);

            if (downloadException == null) {
                if (!implementation.isConnected()) {
                    implementation.connect();
                    implementation.reset();
                    implementation.setDir(remoteDir);
                }

                if (getPreserveDownloadTimestamp() && !implementation.interrupted())
                {
                    // Download the remote timestamp and preserve
                    if (localFile.setLastModified(getFileTimestamp(filename).getTime())) {
                        getDebugStream().println(strings[10] +
                            localFile.getAbsolutePath() + strings[11] + new Date(localFile.lastModified()) + "");
                    } else {
                        getDebugStream().println(strings[10] +
                            localFile.getAbsolutePath() + strings[9]);
                    }
                }
            }
        }

        if (downloadException != null) {
            if (localFile.length() == 0) {
                localFile.delete();
            }

            throw downloadException;
        }

        return localFile;
    }

    /**
     * Downloads a file from the server and stores it in the current
     * local working directory using the remote filename in both the
     * remote and local systems.
     *
     * @param filename The name of the file to download.
     * @throws FtpException if the download fails.
     */
    public synchronized File download(String filename)
        throws FtpException {

        return download(filename, filename);
    }

    /**
     * Downloads an entire Directory to the local system.
     *
     * @param pathname The pathname of the remote directory to download.
     */

    public synchronized void downloadDir(String pathname)
        throws FtpException {

        String remoteDir = getDir();

        setDir(pathname);

        File localDir = getLocalDir();

        try {
            String baseName = baseName(pathname);

            if (!baseName.equals(UP_DIR)) {
                setLocalDir(makeLocalDir(baseName));
            }

            Enumeration dirList = getDirListing();

            while (dirList.hasMoreElements() && !implementation.interrupted()) {
                FtpFile cur = (FtpFile)dirList.nextElement();

                if (!cur.isDirectory()) {
                    checkLocalName(cur.getFilename());
                    download(cur.getFilename());
                } else if (!isDotDirectory(cur)) {
                    checkLocalName(cur.getFilename());
                    downloadDir(cur.getFilename());
                }
            }
        } finally {
            setDir(remoteDir);
            setLocalDir(localDir);
            String dirPath = localDir + File.separator + pathname;
            try {
                if (!interrupted() && isConnected()) {
                    // Download the remote timestamp and preserve
                    try {
                        File preserveFile = new File(dirPath);
                        preserveFile.setLastModified(getFileTimestamp(pathname).getTime());
                        getDebugStream().println(strings[14] +
                            preserveFile.getAbsolutePath() + strings[15]);
                    } catch(FtpException e) {
                        getDebugStream().println(strings[14] +
                            dirPath + strings[12]);
                    }
                }
            }
            catch (Exception e) {
                getDebugStream().println(strings[16] +
                    dirPath + strings[12]);
            }
        }
    }

    /**
     * Downloads a remote Directory as well as all its subdirectories to the local
     * system.
     *
     * @param sourcePath The pathname of the remote directory to download.
     * @param totalAttempts The number of retries allowed after a failed attempt.
     * @param computeHash Whether to perform a checksum to ensure that the
     * download of each file was successful.
     */

    public synchronized void downloadDir(String sourcePath, int totalAttempts,
        boolean computeHash)
        throws FtpException {

        downloadDir(sourcePath, totalAttempts, 0, computeHash);
    }

    /**
     * Downloads a remote Directory as well as all its subdirectories to the local
     * system using multiple FTP connections for downloading multiple files
     * simultaneously.
     *
     * @param sourcePath The pathname of the remote directory to download.
     * @param totalAttempts The number of retries allowed after a failed attempt.
     * @param computeHash Whether to perform a checksum to ensure that the
     * download of each file was successful.
     * @param numConnections The number of connections to use - a value of 0 or 1 has
     * the same effect as calling the non threaded version of this method.
     */

    public void downloadDir(String sourcePath, int totalAttempts,
        boolean computeHash, int numConnections)
        throws FtpException {

        downloadDir(sourcePath, totalAttempts, 0, computeHash, numConnections);
    }

    /**
     * Downloads a remote Directory as well as all its subdirectories to the local
     * system.
     *
     * @param sourcePath The pathname of the remote directory to download.
     * @param totalAttempts The number of retries allowed after a failed attempt.
     * @param retryDelay The number of seconds to wait after an unsuccessful
     * attempt.
     * @param computeHash Whether to perform a checksum to ensure that the
     * download of each file was successful.
     */

    public synchronized void downloadDir(String sourcePath, int totalAttempts,
        int retryDelay, boolean computeHash)
        throws FtpException {

        String remoteDir = getDir();
        setDir(sourcePath);

        File localDir = getLocalDir();

        int tries = 0;
        boolean success = false;

        String baseName = baseName(sourcePath);

        if (!baseName.equals(UP_DIR)) {
            setLocalDir(makeLocalDir(baseName));
        }

        Vector fileList = getRemoteFileList(sourcePath);


        Vector dirList = collectRemoteFilePaths(sourcePath);

        File dir = new File(sourcePath);
        makeLocalDirs(dirList, dir);

        String remoteSubDir = getDir();
        File localSubDir = getLocalDir();

        while (tries <= totalAttempts && !implementation.interrupted()) {
            try {
                downloadSequentially(remoteSubDir, localSubDir,
                    computeHash, fileList);

                success = true;
            } catch (Exception ex) {
                if (tries < totalAttempts) {
                    if (tries < totalAttempts) {
                        try {
                            Thread.sleep(retryDelay * 1000);
                        } catch (InterruptedException iEx) {
                        }
                    }

                    disconnect();
                    connect();
                } else {
                    throw new FtpException(ex.getMessage());
                }

                tries++;
            }

            if (success) {
                setDir(remoteDir);
                setLocalDir(localDir);

                break;
            }
        }
    }

    /**
     * Downloads a remote Directory as well as all its subdirectories to the local
     * system using multiple FTP connections for downloading multiple files
     * simultaneously.
     *
     * @param sourcePath The pathname of the remote directory to download.
     * @param totalAttempts The number of retries allowed after a failed attempt.
     * @param retryDelay The number of seconds to wait after an unsuccessful
     * attempt.
     * @param computeHash Whether to perform a checksum to ensure that the
     * download of each file was successful.
     * @param numConnections The number of connections to use - a value of 0 or 1 has
     * the same effect as calling the non threaded version of this method.
     *
     * @throws FtpException if the number of requested connections is negative.
     */

    public synchronized void downloadDir(String sourcePath, int totalAttempts,
        int retryDelay, boolean computeHash, int numConnections)
        throws FtpException {

        if (numConnections == 0 || numConnections == 1) {
            downloadDir(sourcePath, totalAttempts, retryDelay, computeHash);
            return;
        } else {
            if (numConnections < 0) {
                throw new FtpException(strings[1] +
                    numConnections + strings[0]);
            }
        }

        String remoteDir = getDir();
        setDir(sourcePath);

        File localDir = getLocalDir();

        int tries = 0;
        boolean success = false;

        String baseName = baseName(sourcePath);

        if (!baseName.equals(UP_DIR)) {
            setLocalDir(makeLocalDir(baseName));
        }

        Vector fileList = getRemoteFileList(sourcePath);
        Vector dirList = collectRemoteFilePaths(sourcePath);

        File dir = new File(sourcePath);
        makeLocalDirs(dirList, dir);

        String remoteSubDir = getDir();
        File localSubDir = getLocalDir();

        while (tries <= totalAttempts && !implementation.interrupted()) {
            try {
                this.startDownloadThreads(remoteSubDir, localSubDir,
                    computeHash, fileList, numConnections);

                success = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                abortDownloadThreads();

                if (tries < totalAttempts) {
                    try {
                        Thread.sleep(retryDelay * 1000);
                    } catch (InterruptedException iEx) {
                    }

                    disconnect();
                    connect();
                } else {
                    throw new FtpException(ex.getMessage());
                }

                tries++;
            }

            if (success) {
                setDir(remoteDir);
                setLocalDir(localDir);

                break;
            }
        }
    }

    /**
     * Start FTP threads for download. The files are distributed over the
     * threads in turn.
     *
     * @throws IOException is thrown if there is a network connectivity problem
     * @throws FtpException will be thrown when the multi-threaded downloads fail
     */
    private void startDownloadThreads(String sourcePath, File localDir,
        boolean computeHash, Vector fileList, int numConnections)
        throws IOException, FtpException {

        downloadItems.clear();
        downloadItemsByFile.clear();

        int numberOfFiles = fileList.size();
        int maxThreads = numConnections;

        //create thread distribution table
        FtpDownloadItem curItem = null;
        Vector curItemVec = null;

        Vector threadVectors = new Vector();

        for (int i = 0; i < maxThreads; i++) {
            threadVectors.add(new Vector());
        }

        int vector = 0;
        for (int i = 0; i < numberOfFiles; i++) {
            if (vector >= threadVectors.size()) {
                vector = 0;
            }

            curItemVec = (Vector)threadVectors.get(vector);
            curItemVec.add(fileList.get(i));

            threadVectors.setElementAt(curItemVec, vector);

            vector++;
        }

        //set appropriate thread instances for each file
        for (int i = 0; i < threadVectors.size(); i++) {
            curItemVec = (Vector)threadVectors.get(i);

            if (curItemVec.size() != 0) {
                curItem = new FtpDownloadItem(this, curItemVec,
                    computeHash, sourcePath, this.localDir);

                downloadItems.add(curItem);

                for (int file = 0; file < curItemVec.size(); file++) {
                    downloadItemsByFile.put(curItemVec.get(file).toString(),
                        curItem);
                }
            }
        }

        //start download threads
        for (int i = 0; i < downloadItems.size(); i++) {
            ((FtpDownloadItem)downloadItems.get(i)).start();
        }

        FtpDownloadItem curThreadItem = null;

        //wait for threads to finish
        for (int i = 0; i < downloadItems.size(); i++) {
            curThreadItem = (FtpDownloadItem)downloadItems.get(i);

            if (interrupted()) {
                abortDownloadThreads();
                break;
            }

            if (curThreadItem.getConnected()) {
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                }

                i--;
            }
        }
    }

    public void abortDownloadThread(String filename)
    {
        FtpDownloadItem curThreadItem =
            (FtpDownloadItem)downloadItemsByFile.get(filename);
        curThreadItem.interruptTransfer();
    }

    /**
     * Aborts multi-threaded downloads. Calls cancelTransfer on all download items
     */
    public void abortDownloadThreads()
    {
        for (int i = 0; i < downloadItems.size(); i++)
        {
            ((FtpDownloadItem)downloadItems.get(i)).cancelTransfer();
        }
    }

    /**
     * Downloads the listed remote files one after another over this
     * connection, removing each from the list once it is done.
     */

    private void downloadSequentially(String remoteSubDir, File localSubDir,
        boolean computeHash, Vector fileList)
    throws IOException, FtpException
    {
        File dirFile = new File(remoteSubDir);

        while (fileList.size() > 0 && !implementation.interrupted())
        {
            setDir(remoteSubDir);
            setLocalDir(localSubDir);
            String path = (String)fileList.elementAt(0);
            File remoteFile = new File(path);

            String relativePath =
                FileTools.getRelativePath(dirFile, remoteFile);

            if (!(relativePath == null) && !relativePath.equals(""))
            {
                checkLocalName(relativePath);
                setDir(relativePath);
                setLocalDir(makeLocalDir(relativePath));
            }

            checkLocalName(remoteFile.getName());
            download(remoteFile.getName());

            //calculate hash from local file
            File localFile = new File(
                getLocalDir() + "" + remoteFile.getName());

            if (localFile.length() > 0 && computeHash && isFeatureSupported(strings[2]))
            {
                String outgoingRemotePath = getDir();
                if (!outgoingRemotePath.endsWith("") &&
                    !outgoingRemotePath.endsWith(""))
                {
                    outgoingRemotePath += "";
                }
                if (!checksum(localFile, outgoingRemotePath + remoteFile.getName()))
                {
                    throw new FtpException(strings[19]);
                }
            }
            fileList.remove(0);
        }
    }

    /**
     * Allows for the downloading of remote directories and execution
     * of commands to be interrupted.  After calling this method, it may be
     * necessary to reset the interrupted flag via calling
     * <code>reset()</code> in order to perform subsequent
     * operations on the client.
     *
     * @see #reset()
     * @see #interrupted()
     */
    public void interrupt()
    {
        implementation.interrupt();
    }

    /***************************************************************************
    Check if the interrupted flag has been set.
    @return True if the interrupted flag has been set.
    ***************************************************************************/

    public boolean interrupted() {
        return implementation.interrupted();
    }

    /***************************************************************************
    Issues a command <i>theCommand</i> to the FTP server.
    @param theCommand The command to be sent to the FTP server.
    @return The response as a String from the server.
    ***************************************************************************/
    public synchronized String issueCommand(String theCommand) throws FtpException {

        return implementation.issueCommand(theCommand);
    }

    /***************************************************************************
    Issues a command <i>theCommand</i> to the FTP server and checks the
    response.  The response as a String will then be returned.
    @param theCommand The command to be sent to the FTP server.
    @return The response as a String from the server.
    ***************************************************************************/
    public synchronized String issueCommandCheck(String theCommand) throws FtpException
    {
        return implementation.issueCommandCheck(theCommand);
    }

    /***************************************************************************
    If called, tries to log in with the settings that have already been set.
    Should throw an exception if it fails.
    @see #setUsername
    @see #setPassword
    @see #setAccount
    ***************************************************************************/

    public synchronized void login() throws FtpException {
        implementation.login();
    }

    /***************************************************************************
    If called, tries to make a directory on the server with the specified name
    within the current directory on the remote server.
    @param dirName The name of the directory to create.
    @see #setCharacterEncoding
    ***************************************************************************/

    public synchronized void makeDir(String dirName) throws FtpException {

        implementation.makeDir(dirName);
    }

    /*********************************************
     * If called, tries to make a set of required
     * dir on the server
     * @param dirName The path of directories to create
     * @throws FtpException
     */
    public synchronized void makeDirRecursive(String dirName)
        throws FtpException
    {

        String orgDir = getDir();
        String relPath = dirName;

        if (relPath.indexOf(orgDir) == 0)
        {
            relPath = relPath.substring(orgDir.length());
        }

        StringTokenizer tokens = new StringTokenizer(relPath, "");

        while (tokens.hasMoreElements())
        {
            String currentDirName = (String)tokens.nextElement();
            try
            {
                setDir(currentDirName);
            }
            catch (FtpException e)
            {
                try
                {
                    makeDir(currentDirName);
                    setDir(currentDirName);
                }
                catch (FtpException ex)
                {
                    throw ex;
                }
            }
        }
        setDir(orgDir);
    }

    /***************************************************************************
    Creates a local directory inside the local directory.
    @param dirName The name of the directory to create.  This new directory is created
    inside the current directory.
    @see #setLocalDir
    @see #getLocalDir
    ***************************************************************************/

    public synchronized File makeLocalDir(String dirName) {
        File localDir = new File(getLocalDir(), dirName);
        ensureParentDir(localDir);

        if (!localDir.exists()) {
            localDir.mkdir();
        }

        return localDir;
    }

    /***************************************************************************
    Delete multiple files whose name matches a filter regular expression.
    @param filterRegex A regular expression of the filenames to match whose matches should be deleted.
    @see #deleteDir
    @see #getDirListingRegex
    ***************************************************************************/
    public synchronized void mdelete(String filterRegex) throws FtpException {

        Enumeration dirList = null;
        FtpFile currentFile = null;
        Matcher filterRegexMatcher = compileMatcher(filterRegex);
        String currentFileName = null;

        dirList = getDirListing();

        while (dirList.hasMoreElements() && !implementation.interrupted()) {
            currentFile = (FtpFile)dirList.nextElement();

            currentFileName = currentFile.getFilename();

            if (filterRegexMatcher.matches(currentFileName)) {
                if (currentFile.isDirectory()) {
                    deleteDir(currentFileName);
                } else {
                    deleteFile(currentFileName);
                }
            }
        }
    }

    /***************************************************************************
    Downloads each remote file named in the given enumeration.
    @see #getDirListing
    @see #download(String localPath, String filename)
    @see #uploadDir
    ***************************************************************************/

    public synchronized void mdownload(Enumeration downloadFileList)
        throws FtpException {

        String currentName = null;

        while (downloadFileList.hasMoreElements() && !implementation.interrupted()) {
            currentName = downloadFileList.nextElement().toString();

            if (currentName != null) {
                download(currentName);
            }
        }
    }

    /***************************************************************************
    Downloads multiple files with a filter.  The filter
    is a regular expression.
    @param filterRegex A regular expression of the filenames to match that results
    in all files whose name matches being downloaded. Note that this only matches
    on files, and does not attempt to match directory names.
    @see #getDirListing
    @see #download(String localPath, String filename)
    @see #uploadDir
    ***************************************************************************/

    public synchronized void mdownload(String filterRegex) throws FtpException {

        Enumeration dirList = null;
        FtpFile currentFile = null;
        Matcher filterRegexMatcher = compileMatcher(filterRegex);
        String currentFileName = null;

        dirList = getDirListing();

        while (dirList.hasMoreElements() && !implementation.interrupted()) {
            currentFile = (FtpFile)dirList.nextElement();

            currentFileName = currentFile.getFilename();

            if (!currentFile.isDirectory() && filterRegexMatcher.matches(currentFileName)) {
                checkLocalName(currentFileName);
                download(currentFileName);
            }
        }
    }

    /***************************************************************************
    Uploads each local file named in the given enumeration.
    @param uploadFileList This is an enumeration of upload files.
    @throws FtpException is thrown for multiple reasons.
    @see #getLocalDirListing
    @see #upload(String localPath)
    @see #uploadDir(File localPath, String remotePath)
    ***************************************************************************/

    public synchronized void mupload(Enumeration uploadFileList)
        throws FtpException {

        String currentName = null;

        while (uploadFileList.hasMoreElements() && !implementation.interrupted()) {
            currentName = (String)uploadFileList.nextElement();

            if (currentName != null) {
                upload(currentName);
            }
        }
    }

    /***************************************************************************
    Uploads the files of the local directory whose names match a filter.
    @param filterRegex is a regular expression to use to filter files to be uploaded.
    If not a valid string it will match everything.
    @throws FtpException is thrown for multiple reasons mostly invalid parameters.
    @see #getLocalDirListing
    @see #upload(String localPath)
    @see #uploadDir(File localPath, String remotePath)
    ***************************************************************************/

    public synchronized void mupload(String filterRegex) throws FtpException {

        Matcher matcher = compileMatcher(filterRegex);
        File[] files = getLocalDir().listFiles();

        for (int i = 0; i < files.length && !implementation.interrupted(); i++) {
            if (matcher.matches(files[i].getName())) {
                upload(files[i]);
            }
        }
    }

    /***************************************************************************
    Sends a no-op command to the ftp server.
    ***************************************************************************/

    public synchronized String noop() throws FtpException {
        return implementation.noop();
    }

    /***************************************************************************
    Reads a response from the server.
    ***************************************************************************/

    public synchronized void readResponse() throws FtpException {
        implementation.readResponse();
    }

    /***************************************************************************
    Remove an added ftp listener.
    @param listener The listener to remove.
    ***************************************************************************/
    public synchronized void removeFtpListener(FtpListener listener)
    {
        implementation.removeListener(listener);
    }

    /***************************************************************************
    Renames a file on the ftp server.
    @param oldFileName The original filename to change.
    @param newFileName Is the new filename to use.
    ***************************************************************************/

    public synchronized void renameFile(String oldFileName, String newFileName)
        throws FtpException {

        implementation.renameFile(oldFileName, newFileName);
    }

    /***************************************************************************
    Clears the interrupted flag.
    @see #interrupt()
    ***************************************************************************/

    public void reset() {
        implementation.reset();
    }

    /***************************************************************************
    Downloads the remote partial file and adds it to a local file.  The name of
    the remote file will be used.
    @param filename The name of the filename to start downloading from.
    @param offset Is where in the file to start the download in bytes.
    ***************************************************************************/

    public synchronized File resumeDownload(String filename, long offset)
        throws FtpException {

        return resumeDownload(filename, filename, offset);
    }

    /***************************************************************************
    Downloads the remote partial file and adds it to a local file.
    @param localFilename The name for the file locally.
    @param remoteFilename The name to get the file remotely.
    @param offset Is where in the file to start the download in bytes.
    ***************************************************************************/

    public synchronized File resumeDownload(String localFilename,
        String remoteFilename,
        long offset)
        throws FtpException {

        if (offset == 0) {
            return download(localFilename, remoteFilename);
        }

        //download to a temp file
        //then write the temp file into the local file at the offset

        File localFile = new File(getLocalDir(), localFilename);
        File tempFile = new File(getLocalDir().getAbsolutePath() +
            File.separator + System.currentTimeMillis() + strings[5]);

        FileOutputStream tempStream = null;
        RandomAccessFile realStream = null;
        BufferedInputStream bis = null;

        try {
            tempStream = new FileOutputStream(tempFile);

            implementation.setTargetPath(localFile.getAbsolutePath());
            implementation.setTargetFile(remoteFilename);

            try {
                implementation.download(tempStream, remoteFilename, offset);
            } catch (FtpException ex) {
            }

            realStream = new RandomAccessFile(localFile, strings[6]);
            realStream.seek(offset);

            bis = new BufferedInputStream(new FileInputStream(tempFile));

            byte localReadBuffer[] = new byte[30 * 1024]; //30kb buffer

            int bytesRead = 0;

            while ((bytesRead = bis.read(localReadBuffer)) != -1) {
                realStream.write(localReadBuffer, 0, bytesRead);
            }
        } catch (IOException ioe) {
            throw new FtpException(ioe.getMessage(), ioe);
        } finally {
            implementation.setTargetPath(null);
            implementation.setTargetFile(null);

            closeQuietly(tempStream);
            closeQuietly(bis);
            closeQuietly(realStream);

            tempFile.delete();
        }

        return localFile;
    }

    /**
     * Restarts an upload of a large file.  The name of the remote file will be the
     * same as that of the local file.
     *
     * @param localFile Is the file to send.
     * @param offset Is the place to start reading the file.
     * @throws FtpException is throws whenever anything goes wrong.
     */

    public synchronized void resumeUpload(File localFile, long offset)
        throws FtpException {

        resumeUpload(localFile, localFile.getName(), offset);
    }

    /**
     * Restarts an upload of a large file.
     *
     * @param localFile The file to send.
     * @param remoteFile The remote file to write.
     * @param offset The place to start reading the file.
     * @throws FtpException is throws whenever anything goes wrong.
     */

    public synchronized void resumeUpload(File localFile,
        String remoteFile, long offset)
        throws FtpException {

        InputStream in = openInputStream(localFile);
        boolean error = false;

        implementation.setTargetPath(localFile.getAbsolutePath());
        implementation.setTargetFile(remoteFile);

        try {
            implementation.upload(in, remoteFile, false, offset,
                localFile.length(), false);
        } catch (FtpException ex) {
            error = true;

            throw ex;
        } finally {
            implementation.setTargetPath(null);
            implementation.setTargetFile(null);

            closeQuietly(in);

            try {
                if (!error) {
                    if (!implementation.isConnected()) {
                        implementation.connect();
                        implementation.reset();
                    }

                    if (getPreserveUploadTimestamp() && !implementation.interrupted()) {
                        Date localFileTimestamp = new Date(localFile.lastModified());

                        // Upload the remote timestamp and preserve
                        setFileTimestamp(remoteFile, localFileTimestamp);
                        getDebugStream().println(strings[18] + remoteFile +
                            strings[11] + localFileTimestamp.toString() + "");
                    }
                }
            } catch (FtpException ex) {
                getDebugStream().println(strings[18] + remoteFile +
                    strings[17]);
            }
        }
    }

    /**
     * Restarts an upload of a large file.  The file will be resumed at the
     * given offset.  The name of the remote file will be the same as that
     * of the local file.
     *
     * @param filename The file to send.
     * @param offset The place to start reading the file.
     * @throws FtpException is throws whenever anything goes wrong.
     */

    public synchronized void resumeUpload(String filename, long offset)
        throws FtpException {

        resumeUpload(filename, filename, offset);
    }

    /**
     * Restarts an upload of a large file.  The file will be resumed at the
     * given offset.
     *
     * @param localFilename The name of the file to send locally.
     * @param remoteFilename The name of the file to be written remotely.
     * @param offset The place to start reading the file.
     * @throws FtpException is throws whenever anything goes wrong.
     */

    public synchronized void resumeUpload(String localFilename,
        String remoteFilename, long offset)
        throws FtpException {

        resumeUpload(new File(getLocalDir(), localFilename),
            remoteFilename, offset);
    }

    /**
     * Upload a local file to the current working directory on the remote server
     * using a particular name on the remote server.
     *
     * @param localFile Is the file to upload.
     * @param remoteFile Is name the file should have on the remote server.
     * @param computeHash Whether to perform a checksum to ensure that the
     * upload of the file was successful.
     * @throws FtpException is thrown when for a multiple of reasons.
     * @see #upload(InputStream stream, String filename)
     */

    public synchronized void upload(File localFile, String remoteFile,
        boolean computeHash)
        throws FtpException {

        boolean error = false;

        if (!localFile.isFile()) {
            uploadDir(localFile);
        } else {
            InputStream in = openInputStream(localFile);
            implementation.setTargetPath(localFile.getAbsolutePath());
            implementation.setTargetFile(remoteFile);
            String remoteDir = implementation.getDir();

            try {
                implementation.upload(in, remoteFile, computeHash, 0,
                    localFile.length(), false);
            } catch (FtpException ex) {
                error = true;
                throw ex;
            } finally {
                implementation.setTargetPath(null);
                implementation.setTargetFile(null);

                closeQuietly(in);

                try {
                    if (!error) {
                        if (!implementation.isConnected()) {
                            implementation.connect();
                            implementation.reset();
                            implementation.setDir(remoteDir);
                        }

                        if (implementation.getPreserveUploadTimestamp() && !implementation.interrupted())
                        {
                            Date localFileTimestamp = new Date(localFile.lastModified());

                            // Upload the remote timestamp and preserve
                            implementation.setFileTimeStamp(remoteFile, localFileTimestamp);
                            implementation.getDebugStream().println(strings[18] + remoteFile +
                                strings[11] + localFileTimestamp.toString() + "");
                        }
                    }
                } catch (FtpException ex) {
                    try
                    {
                        Date localFileTimestamp = new Date(localFile.lastModified());

                        // Upload the remote timestamp and preserve
                        implementation.setFileModificationTime(remoteFile, localFileTimestamp);
                        implementation.getDebugStream().println(strings[18] + remoteFile +
                            strings[11] + localFileTimestamp.toString() + "");
                    }
                    catch (FtpException ex1)
                    {

                        implementation.getDebugStream().println(strings[18] + remoteFile +
                            strings[17]);
                    }
                }
            }
        }
    }

    /**
     * Upload an InputStream stream to the current working directory on the remote server.
     *
     * <p>The input stream is not automatically closed.  It is up to
     * the application performing the upload to perform any cleanup tasks.</p>
     *
     * @param localInStream Is the InputStream of the local file to upload.
     * @param remoteFile filename to use on remote server.
     * @param computeHash Whether to perform a checksum to ensure that the
     * upload of the stream was successful.
     * @throws FtpException is thrown when for a multiple of reasons.
     * @see #upload(InputStream stream, String filename)
     */
    public synchronized void upload(InputStream localInStream, String remoteFile,
        boolean computeHash)
        throws FtpException {

        implementation.setTargetPath(null);
        implementation.setTargetFile(remoteFile);

        int streamLength;

        try {
            streamLength = localInStream.available();
        } catch (IOException ioEx) {
            streamLength = -1;
        }

        try {
            implementation.upload(localInStream, remoteFile, computeHash, 0,
                streamLength, false);
        } finally {
            implementation.setTargetPath(null);
            implementation.setTargetFile(null);
        }
    }

    /***************************************************************************
    Upload an InputStream stream to the current working directory on the remote server.
    @param localInStream Is the InputStream of the local file to upload.
    @param remoteFile The filename to use on remote server.
    ***************************************************************************/

    public synchronized void upload(InputStream localInStream, String remoteFile)
        throws FtpException {

        upload(localInStream, remoteFile, false);
    }

    /***************************************************************************
    Upload a local file to the current working directory on the remote server.
    The name of the remote file will be the same as that of the local file.
    @param localFile The local file to upload.
    @param computeHash Whether to perform a checksum to ensure that the
    upload of the file was successful.
    ***************************************************************************/

    public synchronized void upload(File localFile, boolean computeHash)
        throws FtpException {

        upload(localFile, localFile.getName(), computeHash);
    }

    /***************************************************************************
    Upload a local file to the current working directory on the remote server.
    @param localFile is the file to upload.
    @param remoteFile The name of the file on the remote server to be written.
    ***************************************************************************/

    public synchronized void upload(File localFile, String remoteFile)
        throws FtpException {

        upload(localFile, remoteFile, false);
    }

    /***************************************************************************
    Upload a local file to the current working directory on the remote server.
    The name of the remote file will be the same as that of the local file.
    @param localFile is the file to upload.
    ***************************************************************************/

    public synchronized void upload(File localFile)
        throws FtpException {

        upload(localFile, false);
    }

    /**
     * Uploads to a temporary remote name and then renames it to the
     * name of the local file.
     *
     * @param tempRemoteFile The text combined with the local file name to form
     * the temporary remote name.
     * @param localFile The local file to upload.
     */

    public synchronized void upload(String tempRemoteFile, File localFile)
        throws FtpException {

        if (StringTools.isValidString(tempRemoteFile)) {
            String origRemoteDir = getDir();

            String inTempRemoteFile = tempRemoteFile;
            if (inTempRemoteFile.startsWith(""))
            {
                inTempRemoteFile = localFile.getName() + inTempRemoteFile;
            }
            else
            {
                inTempRemoteFile = localFile.getName() +
                    "" +inTempRemoteFile;
            }
            upload(localFile, inTempRemoteFile);

            if (!isConnected()) {
                connect();
                reset();
                setDir(origRemoteDir);
            }

            if (!implementation.interrupted()) {
                String remoteFileName = localFile.getName();

                try {
                    deleteFile(remoteFileName);
                } catch (FtpException ex) {
                    //error deleting orig
                }

                try {
                    renameFile(inTempRemoteFile, remoteFileName);
                } catch (FtpException ex) {
                    //error renaming temp to orig
                }
            }
        } else {
            upload(localFile, false);
        }
    }

    /**
     * Upload a local file to the current working directory on the remote server.
     *
     * @param localFilename is the file to upload.
     * @param remoteFilename The name of the file on the remote server to be written.
     * @param computeHash Whether to perform a checksum to ensure that the
     * upload of the file was successful.
     */

    public synchronized void upload(String localFilename,
        String remoteFilename, boolean computeHash)
        throws FtpException {

        upload(new File(getLocalDir(), localFilename), remoteFilename, computeHash);
    }

    /**
     * Upload a local file to the current working directory on the remote server.
     *
     * @param localFilename Is the file to upload.
     * @param remoteFilename Is the name the file should have on the remote server.
     * @throws FtpException is thrown when for a multiple of reasons.
     */

    public synchronized void upload(String localFilename, String remoteFilename)
        throws FtpException {

        upload(localFilename, remoteFilename, false);
    }

    /**
     * Uploads the file using the local filename as the remote name.
     *
     * @param localFilename Is the file to be uploaded.
     * @param computeHash Whether to perform a checksum to ensure that the
     * upload of the file was successful.
     */

    public synchronized void upload(String localFilename, boolean computeHash)
        throws FtpException {

        upload(localFilename, localFilename, computeHash);
    }

    /**
     * Uploads the file using the local filename as the remote name.
     *
     * @param localFilename Is the file to be uploaded.
     */

    public synchronized void upload(String localFilename)
        throws FtpException {

        upload(localFilename, false);
    }

    /**
     * Upload a byte array to the current working directory on the server.
     *
     * @param data The data to be uploaded.
     * @param remoteFile The destination name on the remote server.
     * @param computeHash Whether to perform a checksum to ensure that the
     * upload of the data was successful.
     */

    public synchronized void upload(byte[] data, String remoteFile,
        boolean computeHash)
        throws FtpException {

        ByteArrayInputStream in = new ByteArrayInputStream(data);

        implementation.setTargetFile(remoteFile);

        try {
            implementation.upload(in, remoteFile, computeHash, 0, data.length, false);
        } finally {
            implementation.setTargetFile(null);
            closeQuietly(in);
        }
    }

    /***************************************************************************
    Upload a byte array to the current working directory on the server.
    @param data Is the array of data to upload.
    @param remoteFile Is the name the file should have on the remote server.
    ***************************************************************************/

    public synchronized void upload(byte[] data, String remoteFile)
        throws FtpException {

        upload(data, remoteFile, false);
    }

    /**
     * Upload a directory recursively to the current working directory on the remote
     * server.
     *
     * @param localFile Is the directory to upload.
     * @throws FtpException if the localFile does not exist.
     */

    public synchronized void uploadDir(File localFile)
        throws FtpException {

        uploadDir(localFile, null);
    }

    /**
     * Upload a directory recursively to the current working directory on the remote
     * server.
     *
     * @param localFile Is the directory to upload.
     * @param remoteFile The temporary name text passed to <code>upload(String, File)</code>.
     * @throws FtpException if the localFile does not exist.
     */
    public synchronized void uploadDir(File localFile, String remoteFile)
        throws FtpException {

        FtpException uploadException = null;
        String remoteDir = getDir();

        if (!localFile.exists()) {
            throw new FtpException(strings[8] +
                localFile.getAbsolutePath() + strings[7]);
        }

        // try to make dir, if it fails then it can be assumed that it already exists
        try {
            makeDir(localFile.getName());
        } catch (FtpException exMakeDir) {
        }

        // move to that directory
        setDir(localFile.getName());

        File oldLocalDir = getLocalDir();
        setLocalDir(localFile);

        try {
            Enumeration tmpUploadedFileList = getLocalDirListing();

            while (tmpUploadedFileList.hasMoreElements() && !implementation.interrupted()) {
                File localItem = (File)tmpUploadedFileList.nextElement();

                if (localItem.isFile()) {
                    upload(remoteFile, localItem);
                } else if (!isDotDirectory(localItem)) {
                    uploadDir(localItem, remoteFile);
                }
            }
        } catch (FtpException uploadDirEx) {
            uploadException = uploadDirEx;
        } finally {
            setDir(remoteDir);
            setLocalDir(oldLocalDir);

            try {
                if (getPreserveUploadTimestamp() && !interrupted()) {
                    // Upload the remote timestamp and preserve
                    Date localFileTimestamp = new Date(localFile.lastModified());
                    setFileTimestamp(localFile.getName(), localFileTimestamp);
                    getDebugStream().println((strings[13] + localFile.getName() +
                        strings[11] + localFileTimestamp.toString() + ""));
                }
            } catch (Exception ex) {
                getDebugStream().println((strings[13] + localFile.getName() +
                    strings[12]));
            }
        }

        if (uploadException != null) {
            throw uploadException;
        }
    }

    /**
     * Uploads a directory recursively to the current working directory on the remote
     * server.
     *
     * @param localFile Is the directory to upload.
     * @param totalAttempts The number of retries allowed after a failed attempt.
     * @param computeHash Whether to perform a checksum to ensure that the
     * upload of the file was successful.
     */

    public synchronized void uploadDir(File localFile, int totalAttempts,
        boolean computeHash)
        throws FtpException {

        uploadDir(localFile, totalAttempts, 0, computeHash, null);
    }

    /**
     * Uploads a directory recursively to the current working directory on the remote
     * server.
     *
     * @param localFile Is the directory to upload.
     * @param totalAttempts The number of retries allowed after a failed attempt.
     * @param retryDelay The number of seconds to wait after an unsuccessful
     * attempt.
     * @param computeHash Whether to perform a checksum to ensure that the
     * upload of the file was successful.
     * @param remoteFile The temporary name text passed to <code>upload(String, File)</code>.
     */

    public synchronized void uploadDir(File localFile, int totalAttempts,
        int retryDelay, boolean computeHash, String remoteFile)
        throws FtpException {

        String remoteDir = getDir();

        if (!localFile.exists()) {
            throw new FtpException(strings[8] +
                localFile.getAbsolutePath() + strings[7]);
        }

        int tries = 0;
        boolean success = false;

        // try to make dir, if it fails then it can be assumed that it already exists
        try {
            makeDir(localFile.getName());
        } catch (FtpException exMakeDir) {
        }

        // move to that directory
        setDir(localFile.getName());

        File oldLocalDir = getLocalDir();
        setLocalDir(localFile);

        Vector fileList = FileTools.listFiles(localFile);

        String remoteSubDir = getDir();

        Vector dirList = FileTools.getEmptyDirList(localFile);

        makeRemoteDirs(dirList, localFile);

        while (tries <= totalAttempts && !implementation.interrupted()) {
            try {
                uploadSequentially(remoteSubDir, computeHash, remoteFile, fileList, localFile);
                success = true;
            } catch (Exception ex) {
                if (tries < totalAttempts) {
                    try {
                        Thread.sleep(retryDelay * 1000);
                    } catch (InterruptedException iEx) {
                    }

                    disconnect();
                    connect();
                } else {
                    throw new FtpException(ex.getMessage());
                }

                tries++;
            }

            if (success) {
                setDir(remoteDir);
                setLocalDir(oldLocalDir);

                break;
            }
        }
    }

    /**
     * Uploads a directory recursively to the current working directory on the remote
     * server using multiple sessions to upload different files at once.
     *
     * @param localFile Is the directory to upload.
     * @param totalAttempts The number of retries allowed after a failed attempt.
     * @param computeHash Whether to perform a checksum to ensure that the
     * upload of the file was successful.
     * @param remoteFile The temporary name text passed to <code>upload(String, File)</code>.
     * @param numConnections The number of connections to use for uploading files -
     * a value of 0 or 1 has the same effect as the non threaded version.
     */

    public synchronized void uploadDir(File localFile, int totalAttempts,
        boolean computeHash, String remoteFile, int numConnections)
        throws FtpException {

        uploadDir(localFile, totalAttempts, 0, computeHash, remoteFile, numConnections);
    }

    /**
     * Uploads a directory recursively to the current working directory on the remote
     * server using multiple sessions to upload different files at once.
     *
     * @param localFile Is the directory to upload.
     * @param totalAttempts The number of retries allowed after a failed attempt.
     * @param retryDelay The number of seconds to wait after an unsuccessful
     * attempt.
     * @param computeHash Whether to perform a checksum to ensure that the
     * upload of the file was successful.
     * @param remoteFile The temporary name text passed to <code>upload(String, File)</code>.
     * @param numConnections The number of connections to use for uploading files -
     * a value of 0 or 1 has the same effect as the non threaded version.
     *
     * @throws FtpException if the number of requested connections is negative.
     */

    public synchronized void uploadDir(File localFile, int totalAttempts,
        int retryDelay, boolean computeHash, String remoteFile,
        int numConnections)
        throws FtpException {

        if (numConnections == 0 || numConnections == 1) {
            uploadDir(localFile, totalAttempts, retryDelay, computeHash, remoteFile);
            return;
        } else {
            if (numConnections < 0) {
                throw new FtpException(strings[1] +
                    numConnections + strings[0]);
            }
        }

        String remoteDir = getDir();

        if (!localFile.exists()) {
            throw new FtpException(strings[8] +
                localFile.getAbsolutePath() + strings[7]);
        }

        int tries = 0;
        boolean success = false;

        // try to make dir, if it fails then assume that it already exists
        try {
            makeDir(localFile.getName());
        } catch (FtpException exMakeDir) {
        }

        // move to that directory
        setDir(localFile.getName());

        File oldLocalDir = getLocalDir();
        setLocalDir(localFile);

        Vector fileList = FileTools.listFiles(localFile);

        String remoteSubDir = getDir();

        Vector dirList = FileTools.getEmptyDirList(localFile);

        makeRemoteDirs(dirList, localFile);

        while (tries <= totalAttempts && !implementation.interrupted()) {
            try {
                startUploadThreads(remoteSubDir, computeHash, remoteFile,
                    fileList, localFile, numConnections);

                success = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                abortUploadThreads();

                if (tries < totalAttempts) {
                    try {
                        Thread.sleep(retryDelay * 1000);
                    } catch (InterruptedException iEx) {
                    }

                    disconnect();
                    connect();
                } else {
                    throw new FtpException(ex.getMessage());
                }

                tries++;
            }

            if (success) {
                setDir(remoteDir);
                setLocalDir(oldLocalDir);

                break;
            }
        }
    }

    /**
     * Start FTP threads for uploading. The files are distributed over the
     * threads in turn.
     *
     * @throws IOException is thrown if there is a network connectivity problem
     * @throws FtpException will be thrown when the multi-threaded uploads fail
     */
    private void startUploadThreads(String outgoingRemoteDir, boolean computeHash,
        String remoteFile, Vector fileList, File localFile,
        int numConnections)
        throws FtpException, IOException {

        uploadItems.clear();
        uploadItemsByFile.clear();

        //set up variables for splitting the upload among multiple threads
        int numberOfFiles = fileList.size();
        int maxThreads = numConnections;

        FtpUploadItem curItem = null;
        Vector curItemVec = null;

        Vector threadVectors = new Vector();

        for (int i = 0; i < maxThreads; i++) {
            threadVectors.add(new Vector());
        }

        int vector = 0;

        for (int i = 0; i < numberOfFiles; i++) {
            if (vector >= threadVectors.size()) {
                vector = 0;
            }

            curItemVec = (Vector)threadVectors.get(vector);
            curItemVec.add(fileList.get(i));

            threadVectors.setElementAt(curItemVec, vector);

            vector++;
        }

        //create concurrent upload threads
        for (int i = 0; i < threadVectors.size(); i++) {
            curItemVec = (Vector)threadVectors.get(i);

            if (curItemVec.size() != 0) {
                curItem = new FtpUploadItem(this, remoteFile, curItemVec,
                    outgoingRemoteDir, localFile, computeHash);

                uploadItems.add(curItem);

                for (int file = 0; file < curItemVec.size(); file++) {
                    uploadItemsByFile.put(curItemVec.get(file).toString(), curItem);
                }
            }
        }

        //start concurrent upload threads
        for (int i = 0; i < uploadItems.size(); i++) {
            ((FtpUploadItem)uploadItems.get(i)).start();
        }

        FtpUploadItem curThreadItem = null;

        //wait for threads to finish
        for (int i = 0; i < uploadItems.size(); i++) {
            curThreadItem = (FtpUploadItem)uploadItems.get(i);

            if (interrupted()) {
                abortUploadThreads();
                break;
            }

            if (curThreadItem.getConnected()) {
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                }

                i--;
            }
        }
    }

    public void abortUploadThread(String filename)
    {
        FtpUploadItem curThreadItem =
            (FtpUploadItem)uploadItemsByFile.get(filename);
        curThreadItem.interruptTransfer();
    }

    /**
     * Aborts multi-threaded uploads. Calls cancelTransfer on all upload items
     */
    public void abortUploadThreads()
    {
        for (int i = 0; i < uploadItems.size(); i++)
        {
            ((FtpUploadItem)uploadItems.get(i)).cancelTransfer();
        }
    }

    private void uploadSequentially(String outgoingRemoteDir,
        boolean computeHash, String remoteFile, Vector fileList,
        File localFile) throws FtpException, IOException {

        while (fileList.size() > 0 && !implementation.interrupted()) {
            setDir(outgoingRemoteDir);

            String path = (String)fileList.elementAt(0);
            File localPathFile = new File(path);

            String remoteSubDir = "";

            String relativePath =
                FileTools.getRelativePath(localFile, localPathFile);

            if (!(relativePath == null) && !relativePath.equals("")) {
                // make the dir
                makeRemotePath(relativePath);
            } else {
                remoteSubDir = outgoingRemoteDir;
            }

            if (localPathFile.isFile()) {
                upload(remoteFile, localPathFile);

                //calculate hash from local file
                if (localPathFile.length() > 0 && computeHash && isFeatureSupported(strings[2])) {
                    String outgoingRemotePath = getDir();

                    if (!outgoingRemotePath.endsWith("") &&
                            !outgoingRemotePath.endsWith("")) {
                        outgoingRemotePath += "";
                    }

                    if (!checksum(localPathFile,
                                outgoingRemotePath + localPathFile.getName())) {
                        throw new FtpException(strings[19]);
                    }
                }
            }

            fileList.remove(path);
        }
    }

    /**
     * Upload a local file to the current working directory on the remote server
     * using a system selected remote unique name.
     *
     * @param localFile Is the name of the file to upload.
     */

    public synchronized String uploadUnique(String localFile)
        throws FtpException {

        return uploadUnique(localFile, true);
    }

    /**
     * Upload a local file to the current working directory on the remote server
     * using a system selected remote unique name.
     *
     * @param localFile Is the name of the file to upload.
     * @param computeHash Whether the local file name is passed on as the
     * filename for the unique upload.
     */

    public synchronized String uploadUnique(String localFile,
        boolean computeHash)
        throws FtpException {

        return uploadUnique(new File(localFile), computeHash);
    }

    /**
     * Upload a local file to the current working directory on the remote server
     * using a system generated remote unique name.
     *
     * @param localFile Is the file to upload.
     */

    public synchronized String uploadUnique(File localFile)
        throws FtpException {

        return uploadUnique(localFile, true);
    }

    /**
     * Upload a local file to the current working directory on the remote server
     * using a system selected remote unique name.
     *
     * @param localFile Is the file to upload.
     * @param computeHash Whether the local file name is passed on as the
     * filename for the unique upload.
     */

    public synchronized String uploadUnique(File localFile,
        boolean computeHash)
        throws FtpException {

        InputStream in = openInputStream(localFile);

        if (computeHash) {
            return uploadUnique(in, localFile.getName());
        } else {
            return uploadUnique(in, null);
        }
    }

    /**
     * Upload an InputStream to the current working directory on the remote server
     * using a system selected remote unique name.
     *
     * @param in is the InputStream of the local file to upload.
     * @param filename is the filename passed to the implementation, may be null.
     */

    public synchronized String uploadUnique(InputStream in, String filename)
        throws FtpException {

        implementation.setTargetFile(filename);

        try {
            return implementation.uploadUnique(in, filename);
        } finally {
            closeQuietly(in);
            implementation.setTargetFile(null);
        }
    }

    /***************************************************************************
    Checks whether a listing entry is the current or the parent directory.
    ***************************************************************************/

    private static boolean isDotDirectory(FtpFile file) {

        String filename = file.getFilename();

        return (filename.equals(CURRENT_DIR) || filename.equals(UP_DIR));
    }

    private static boolean isDotDirectory(File file) {

        String filename = file.getName();

        return (filename.equals(CURRENT_DIR) || filename.equals(UP_DIR));
    }

    /*----------------------------------------------------------------*
    * Method name: baseName
    * Description: Removes the parent levels of the file hierarchy.
    * Arguments: path The relative path of the file.
    * Returns: The last element of the path.
    *----------------------------------------------------------------*/

    private static String baseName(String path) {

        String tmpPath = path.trim();

        if (tmpPath.equals("") ||
                tmpPath.equals("")) {
            return tmpPath;
        }

        if (tmpPath.endsWith("") ||
                tmpPath.endsWith("")) {
            tmpPath = tmpPath.substring(0, tmpPath.length() - 1);
        }

        if (tmpPath.indexOf("") != -1) {
            return tmpPath.substring(tmpPath.lastIndexOf("") + 1);
        } else if (tmpPath.indexOf("") != -1) {
            return tmpPath.substring(tmpPath.lastIndexOf("") + 1);
        } else {
            return tmpPath;
        }
    }

    private static InputStream openInputStream(File file)
        throws FtpException {

        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException fnfe) {
            throw new FtpException(fnfe.getMessage(), fnfe);
        }
    }

    /**
     * This method tests for an empty directory.
     * It checks to see if the directory listing contains
     * more than just current directory and parent directory
     * entries.
     * @param sourceFile The remote directory to check
     * @return true if the passed directory contains only
     * current or parent directory entries
     */
    private boolean isEmptyDirectory(FtpFile sourceFile) throws FtpException
    {
        boolean emptyDir = true;
        String currentDir = getDir();
        setDir(sourceFile.getFilename());
        Enumeration fileList = getDirListing();

        while (fileList.hasMoreElements())
        {
            if (!isDotDirectory((FtpFile) fileList.nextElement())){
                emptyDir = false;
                break;
            }
        }
        setDir(currentDir);
        return emptyDir;
    }

    private static OutputStream openOutputStream(File file)
        throws FtpException {

        try {
            return new FileOutputStream(file);
        } catch (IOException ioe) {
            throw new FtpException(ioe.getMessage(), ioe);
        }
    }

    private Vector collectRemoteFilePaths(String dirname)
        throws FtpException {

        Vector paths = new Vector();
        Enumeration dirList = getDirListing();
        FtpFile currentFile = null;

        if (!dirname.endsWith("") &&
                !dirname.endsWith("")) {
            dirname += "";
        }

        while (dirList.hasMoreElements()) {
            currentFile = (FtpFile)dirList.nextElement();

            if (currentFile.isDirectory()) {
                if (!isDotDirectory(currentFile)) {
                    if (isEmptyDirectory(currentFile))
                    {
                        paths.add(dirname + currentFile.getFilename());
                    }
                    else
                    {
                        String workingDir = getDir();
                        setDir(currentFile.getFilename());
                        paths.addAll(collectRemoteFilePaths(dirname +
                            currentFile.getFilename()));
                        setDir(workingDir);
                    }
                }
            }
        }

        return paths;
    }

    /**
     * Returns the number of files in a directory and any of the
     * sub directories recursively.
     * @param path The remote folder to query. This should
     * be relative to the cwd.
     * @return the number of files or 0 for an error
     */
    public synchronized int getRecursiveDirectoryFileCount(String path)
    {
        int recursiveFileCount = 0;

        try
        {
            String cwd = getDir();
            setDir(path);
            recursiveFileCount = getRemoteFileList("").size();
            setDir(cwd);
        }
        catch (FtpException e)
        {
            //do nothing
        }
        return recursiveFileCount;
    }

    /**
     * Returns the cumulative size of all files in a directory
     * and its subdirectories.
     * @param path The remote folder to query. This should
     * be relative to the cwd.
     * @return the size in bytes, or the size summed so far on an error
     */
    public synchronized long getRecursiveDirectorySize(String path)
    {
        long recursiveDirSize = 0;

        try
        {
            String cwd = getDir();
            setDir(path);
            Vector fileList = getRemoteFileList("");
            for (int i = 0; i < fileList.size(); i++)
            {
                recursiveDirSize += getFilesize(fileList.elementAt(i).toString());
            }
            setDir(cwd);
        }
        catch (FtpException e)
        {
            //do nothing
        }
        return recursiveDirSize;
    }

    /**
     * Returns a Vector of String types representing the paths of every file
     * in the current remote directory and its subdirectories.
     *
     * @param path Not used by the listing.
     * @return The paths of the files found.
     */
    public synchronized Vector getRemoteFileList(String path)
        throws FtpException
    {
        Enumeration dirList = null;
        FtpFile currentFile = null;
        Vector paths = new Vector();

        dirList = getDirListing();
        String outgoingRemoteDir = getDir();

        if (!outgoingRemoteDir.endsWith("") &&
                !outgoingRemoteDir.endsWith(""))
        {
            outgoingRemoteDir += "";
        }

        while (dirList.hasMoreElements())
        {
            currentFile = (FtpFile)dirList.nextElement();

            if (currentFile.isDirectory())
            {
                if (!isDotDirectory(currentFile))
                {
                    String workingDir = getDir();
                    setDir(currentFile.getFilename());
                    paths.addAll(getRemoteFileList(outgoingRemoteDir));
                    setDir(workingDir);
                }
            }
            else
            {
                paths.add(outgoingRemoteDir + currentFile.getFilename());
            }
        }
        return paths;
    }

    /**
     * Returns a Vector of FtpFile types representing all files in the current
     * remote directory and its subdirectories.
     *
     * @param path Not used by the listing.
     * @return The FtpFile objects of the files found.
     */
    public synchronized Vector<FtpFile> getRemoteFileObjectList(String path)
        throws FtpException
    {
        Enumeration dirList = null;
        FtpFile currentFile = null;
        Vector paths = new Vector();

        dirList = getDirListing();
        String outgoingRemoteDir = getDir();

        if (!outgoingRemoteDir.endsWith("") &&
                !outgoingRemoteDir.endsWith("")) {
            outgoingRemoteDir += "";
        }

        while (dirList.hasMoreElements())
        {
            currentFile = (FtpFile)dirList.nextElement();

            if (currentFile.isDirectory())
            {
                if (!isDotDirectory(currentFile))
                {
                    String workingDir = getDir();
                    setDir(currentFile.getFilename());
                    paths.addAll(getRemoteFileObjectList(outgoingRemoteDir));
                    setDir(workingDir);
                }
            }
            else
            {
                paths.add(currentFile);
            }
        }
        return paths;
    }

    /*----------------------------------------------------------------*
    * Method name: closeQuietly
    * Description: Closes a <code>InputStream</code> quietly - that is, null
    *              safe and ignoring any exceptions generated while closing.
    * Arguments: is <code>InputStream</code> - may be null
    * Returns: None
    *----------------------------------------------------------------*/

    private static void closeQuietly(InputStream is) {

        if (is == null) {
            return;
        }

        try {
            is.close();
        } catch (IOException ioe) {
            // Do nothing.
        }
    }

    /*----------------------------------------------------------------*
    * Method name: closeQuietly
    * Description: Closes a <code>OutputStream</code> quietly - that is, null
    *              safe and ignoring any exceptions generated while closing.
    * Arguments: os <code>OutputStream</code> - may be null
    * Returns: None
    *----------------------------------------------------------------*/

    private static void closeQuietly(OutputStream os) {

        if (os == null) {
            return;
        }

        try {
            os.close();
        } catch (IOException ioe) {
            // Do nothing.
        }
    }

    /*----------------------------------------------------------------*
    * Method name: closeQuietly
    * Description: Closes a <code>RandomAccessFile</code> quietly - that is,
    * null safe and ignoring any exceptions generated while closing.
    * Arguments: rs <code>RandomAccessFile</code>
    * Returns: None
    *----------------------------------------------------------------*/

    private static void closeQuietly(RandomAccessFile rs) {

        if (rs == null) {
            return;
        }

        try {
            rs.close();
        } catch (Exception e) {
            // Do nothing.
        }
    }

    private void makeRemoteDirs(Vector dirList, File localDir)
        throws FtpException
    {
        try
        {
            Enumeration dirIterator = dirList.elements();
            String path;

            String origDir = getDir();

            if (!origDir.endsWith("") &&
                    !origDir.endsWith(""))
            {
                origDir += "";
            }

            while (dirIterator.hasMoreElements())
            {
                path = (String)dirIterator.nextElement();
                makeRemotePath(FileTools.getRelativePath(localDir, new File(path),
                    false));
                setDir(origDir);
            }
        }
        catch (IOException ex)
        {
            throw new FtpException(ex.getMessage());
        }
    }

    private void makeLocalDirs(Vector dirList, File localDir) throws FtpException
    {
        File dir = null;
        Enumeration dirIterator = dirList.elements();
        String path;

        while (dirIterator.hasMoreElements())
        {
            path = (String)dirIterator.nextElement();
            dir = new File(path);

            String relativePath = null;
            try
            {
                relativePath = FileTools.getRelativePath(localDir, dir, false);
            }
            catch (IOException ex)
            {
                throw new FtpException(ex.getMessage());
            }

            if (relativePath != null && !relativePath.equals(""))
            {
                checkLocalName(relativePath);
                makeLocalDir(relativePath);
            }
        }
    }

    // Ensures that a name taken from a remote listing resolves inside the local directory.
    private void checkLocalName(String name) throws FtpException
    {
        try
        {
            String base = getLocalDir().getCanonicalPath();
            String target = new File(getLocalDir(), name).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;

            if (!target.equals(base) && !target.startsWith(prefix))
            {
                throw new FtpException("Invalid local file name: " + name);
            }
        }
        catch (IOException ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    // Creates each level of the relative path on the server and changes into it.
    private void makeRemotePath(String relativePath) throws FtpException
    {
        File relPath = new File(relativePath);

        if (relPath.getParent() != null)
        {
            makeRemotePath(relPath.getParent());
        }

        String dirName = relPath.getName();

        try
        {
            if (dirName != null && !dirName.equals("")) {
                makeDir(dirName);
            }
        }
        catch (FtpException ex)
        {

        }

        setDir(dirName);
    }

    private String computeCrcHex(InputStream in)
        throws FtpException
    {
        try
        {
            CRCComputer crcComputer = new CRCComputer();
            return Long.toHexString(crcComputer.compute(in, in.available()));
        }
        catch (Exception e)
        {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Computes the CRC checksum for the specified local file.
     */
    public String getLocalChecksum(File localFile)
        throws FtpException
    {
        FileInputStream fis = null;

        try
        {
            fis = new FileInputStream(localFile);
            return computeCrcHex(fis);
        }
        catch (IOException exc)
        {
            throw new FtpException(exc.getMessage(), exc);
        }
        finally
        {
            IOTools.close(fis);
        }
    }

    /*----------------------------------------------------------------*
    * Method name: getRemoteFileChecksum
    * Description: Gets the checksum of a remote file from the server.
    * Arguments: remoteFile remote file whose CRC needs to be calculated.
    * Returns: The checksum returned by the server.
    *----------------------------------------------------------------*/

    public String getRemoteFileChecksum(String remoteFile)
        throws FtpException
    {
        String remoteCrcResponse = null;
        String remoteCrcHex = null;

        if (isFeatureSupported(strings[2]))
        {
            String checksumCmd = strings[4] + remoteFile;

            try
            {
                remoteCrcResponse = issueCommandCheck(checksumCmd);
            }
            catch (FtpException ex)
            {
                // If the command failed and the file name contains a space,
                // retry once with the file name enclosed
                String locCmd = "";
                int spacePos = checksumCmd.indexOf(" ");
                if (
                    checksumCmd.substring(spacePos + 1,
                                          checksumCmd.length()).indexOf(" ") != -1)
                {
                    locCmd = checksumCmd.substring(0, spacePos+1);
                    locCmd += "";
                    locCmd += checksumCmd.substring(spacePos+1, checksumCmd.length());
                    locCmd += "";

                    remoteCrcResponse = issueCommandCheck(locCmd);
                }
                else
                {
                    throw ex;
                }
            }

            StringTokenizer st = new StringTokenizer(remoteCrcResponse);
            // Skip first token (response code)
            st.nextToken();
            // Next token is the checksum
            remoteCrcHex = st.nextToken();
        }
        else
        {
            throw new FtpException(strings[3]);
        }

        return remoteCrcHex;
    }

    private boolean checksumMatches(InputStream in, String remoteFile)
        throws FtpException
    {
        try
        {
            String localCrcHex = computeCrcHex(in);
            String remoteCrcHex = getRemoteFileChecksum(remoteFile);

            return localCrcHex.equalsIgnoreCase(remoteCrcHex);
        }
        catch (Exception e)
        {
            throw new FtpException(e.getMessage(), e);
        }


    }

    private void ensureParentDir(File localFile) {

        String parentDir = localFile.getParent();

        localFile = new File(parentDir);

        if (!localFile.exists()) {
            ensureParentDir(localFile);
            localFile.mkdir();
        }
    }

    private void initLocalDir() {

        synchronized (this) {
            File currentDir = new File(CURRENT_DIR);
            String localDirPath = "";

            try {
                localDirPath = currentDir.getCanonicalPath();
                char[] canonicalChars = localDirPath.toCharArray();

                // Use '/' as the separator even on platforms where '\\'
                // is used.
                for (int i = 0; i < canonicalChars.length; i++) {
                    if (canonicalChars[i] == '\\') {
                        canonicalChars[i] = '/';
                    }
                }

                localDirPath = new String(canonicalChars);
            } catch (IOException ex) {
            }

            localDir = new File(localDirPath);
        }
    }

    private Matcher compileMatcher(String regex)
        throws FtpException {

        try {
            return StringTools.isValidString(regex)
                   ? matcherFactory.create(regex) : new PositiveMatcher();
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    private static final MatcherFactory matcherFactory =
        new JDKMatcherFactory();
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        int len = chars.length;
        if (len < 2) {
            chars[0] = (char) (chars[0] ^ 0x67);
        }
        return chars;
    }

    private static final String[] strings;

    static
    {
        String[] pool = new String[21];
        pool[ 0] = decodeString(toXorChars(""));
        pool[ 1] = decodeString(toXorChars(""));
        pool[ 2] = decodeString(toXorChars(""));
        pool[ 3] = decodeString(toXorChars(""));
        pool[ 4] = decodeString(toXorChars(""));
        pool[ 5] = decodeString(toXorChars(""));
        pool[ 6] = decodeString(toXorChars(""));
        pool[ 7] = decodeString(toXorChars(""));
        pool[ 8] = decodeString(toXorChars(""));
        pool[ 9] = decodeString(toXorChars(""));
        pool[10] = decodeString(toXorChars(""));
        pool[11] = decodeString(toXorChars(""));
        pool[12] = decodeString(toXorChars(""));
        pool[13] = decodeString(toXorChars(""));
        pool[14] = decodeString(toXorChars(""));
        pool[15] = decodeString(toXorChars(""));
        pool[16] = decodeString(toXorChars(""));
        pool[17] = decodeString(toXorChars(""));
        pool[18] = decodeString(toXorChars(""));
        pool[19] = decodeString(toXorChars(""));
        pool[20] = decodeString(toXorChars(""));
        strings = pool;
    }

    private static String decodeString(char[] chars) {
        char[] result = chars;
        char acc;
        for (int i = 0, len = chars.length; i < len; i++) {
            acc = chars[i];
            int key;
            switch (i % 5) {
                case 0: key = 0x15; break;
                case 1: key = 0x7f; break;
                case 2: key = 0x67; break;
                case 3: key = 0x59; break;
                default: key = 0x67;
            }
            result[i] = (char) (acc ^ key);
        }
        return new String(result).intern();
    }

    /**Inner class representing a file upload item. This class is used
     * for performing concurrent uploads over an auxiliary FTP connection
     * in its own thread.
     */
    private class FtpUploadItem extends Thread {
        private Ftp ftp = null;
        private Ftp connection = null;
        private String uploadSuffix = null;
        private Vector files = null;
        private String remoteDir = null;
        private boolean connected = true;
        private File currentFile = null;
        private File localBaseDir = null;
        private boolean checksumEnabled  = false;
        private boolean cancelled = false;

        public FtpUploadItem(Ftp ftp, String uploadSuffix, Vector files,
            String remoteDir, File localBaseDir, boolean checksumEnabled) {

            this.ftp = ftp;
            this.uploadSuffix = uploadSuffix;
            this.files = files;
            this.remoteDir = remoteDir;
            this.localBaseDir = localBaseDir;
            this.checksumEnabled = checksumEnabled;

            //create auxiliary FTP connection for uploading files concurrently
            connection = new Ftp(ftp.getHostname(), ftp.getUsername(),
                ftp.getPassword());

            //copy all settings across
            connection.setTimezone(ftp.getTimeZone());
            connection.setPreserveUploadTimestamp(ftp.getPreserveUploadTimestamp());
            connection.setPreserveDownloadTimestamp(ftp.getPreserveDownloadTimestamp());
            connection.setPassive(ftp.getPassive());
            connection.setPort(ftp.getPort());
            connection.setConnectBeforeCommand(ftp.getConnectBeforeCommand());
            connection.setBlockTransferSize(ftp.getBlockTransferSize());
            connection.setCompression(ftp.getCompression());
            connection.setDataPortRange(ftp.getDataPortStart(), ftp.getDataPortEnd());
            connection.setErrorOnSizeCommand(ftp.getErrorOnSizeCommand());
            connection.setFtpFileParser(ftp.getFtpFileParser());
            connection.setLocalDir(ftp.getLocalDir());
            connection.setLinger(ftp.getLinger());

            try {
                connection.setNATAddress(ftp.getNATAddress());
            } catch (Exception ex) {
            }

            connection.setPortAddress(ftp.getPortAddress());
            connection.setProxyAuthentication(ftp.implementation.getProxyUsername(),
                ftp.implementation.getProxyPassword());
            connection.setProxyHost(ftp.implementation.getProxyHostname(),
                ftp.implementation.getProxyPort());
            connection.setProxyType(ftp.implementation.getProxyType());
            connection.setTimeout(ftp.getTimeout());
            connection.setUseEPRT(ftp.getUseEPRT());
            connection.setUseEPSV(ftp.getUseEPSV());
            connection.implementation.setListeners(ftp.implementation.getListeners());
        }

        public boolean getConnected() {
            return connected;
        }

        public void interruptTransfer() {
            try {
                connection.interrupt();
            } catch (Exception ex) {
            }
        }

        public void cancelTransfer()
        {
            try
            {
                cancelled = true;
                connection.interrupt();
            }
            catch (Exception ex)
            {
            }
        }

        @Override
        public void run() {
            try
            {
                connection.connect();
                connected = true;

                if (connection.getMode() == ASCII) {
                    connection.setAscii();
                }

                else if (connection.getMode() == BINARY) {
                    connection.setBinary();
                } else if (connection.getMode() == AUTO) {
                    connection.setAuto(true);
                }

                String nextPath = null;
                Enumeration pathList = files.elements();

                while (pathList.hasMoreElements() && !cancelled)
                {
                    String remoteSubDir = "";
                    nextPath = (String)pathList.nextElement();

                    //set up auxiliary connection in the current remote dir
                    connection.reset();
                    connection.setDir(remoteDir);

                    currentFile = new File(nextPath);

                    String relativePath =
                        FileTools.getRelativePath(localBaseDir, currentFile);

                    if (!(relativePath == null) && !relativePath.equals(""))
                    {
                        // make the dir
                        connection.makeRemotePath(relativePath);
                    } else {
                        remoteSubDir = remoteDir;
                    }

                    if (currentFile.isFile())
                    {
                        //perform upload on single temporary ftp connection
                        try
                        {
                            connection.upload(uploadSuffix, currentFile);
                        }
                        catch (FtpException e)
                        {
                            if (connection.interrupted())
                            {
                                continue;
                            }
                            throw e;
                        }

                        //calculate hash from local file
                        if (currentFile.length() > 0 && checksumEnabled &&
                            ftp.isFeatureSupported(strings[0]))
                        {
                            // Format remote path
                            String outgoingRemotePath = connection.getDir();
                            if (!outgoingRemotePath.endsWith("")  &&
                                !outgoingRemotePath.endsWith(""))
                            {
                                outgoingRemotePath += "";
                            }

                            if (!connection.checksum(currentFile,
                                outgoingRemotePath + currentFile.getName()))
                            {
                                throw new FtpException(strings[1]);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            } finally {
                connection.disconnect();
                connected = false;
            }
        }

        private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            int len = chars.length;
            if (len < 2) {
                chars[0] = (char) (chars[0] ^ 0x27);
            }
            return chars;
        }

        private static final String[] strings;

        static
        {
            String[] pool = new String[2];
            pool[ 0] = decodeString(toXorChars(""));
            pool[ 1] = decodeString(toXorChars(""));
            strings = pool;
        }

        private static String decodeString(char[] chars) {
            char[] result = chars;
            char acc;
            for (int i = 0, len = chars.length; i < len; i++) {
                acc = chars[i];
                int key;
                switch (i % 5) {
                    case 0: key = 0x17; break;
                    case 1: key = 0x31; break;
                    case 2: key = 0x53; break;
                    case 3: key = 0x53; break;
                    default: key = 0x27;
                }
                result[i] = (char) (acc ^ key);
            }
            return new String(result).intern();
        }
    }

    /**Inner class representing a file download item. This class is used
     * for performing concurrent downloads over an auxiliary FTP connection
     * in its own thread.
     */
    private class FtpDownloadItem extends Thread {
        private Ftp ftp = null;
        private Ftp connection = null;
        private Vector files = null;
        private boolean checksumEnabled = false;
        private String remoteDir = null;
        private File localDir = null;
        private boolean connected = true;
        private boolean cancelled = false;

        /**Constructor used to set up a download item to perform as a download thread*/
        public FtpDownloadItem(Ftp ftp, Vector files, boolean checksumEnabled,
            String remoteDir, File localDir) {
            this.ftp = ftp;
            this.files = files;
            this.checksumEnabled = checksumEnabled;
            this.remoteDir = remoteDir;
            this.localDir = localDir;

            //create auxiliary FTP connection for downloading files concurrently
            connection = new Ftp(ftp.getHostname(), ftp.getUsername(),
                ftp.getPassword());

            //copy all settings across
            connection.setTimezone(ftp.getTimeZone());
            connection.setPreserveDownloadTimestamp(ftp.getPreserveDownloadTimestamp());
            connection.setPreserveUploadTimestamp(ftp.getPreserveUploadTimestamp());
            connection.setPassive(ftp.getPassive());
            connection.setPort(ftp.getPort());
            connection.setConnectBeforeCommand(ftp.getConnectBeforeCommand());
            connection.setBlockTransferSize(ftp.getBlockTransferSize());
            connection.setCompression(ftp.getCompression());
            connection.setDataPortRange(ftp.getDataPortStart(), ftp.getDataPortEnd());
            connection.setErrorOnSizeCommand(ftp.getErrorOnSizeCommand());
            connection.setFtpFileParser(ftp.getFtpFileParser());
            connection.setLocalDir(ftp.getLocalDir());
            connection.setLinger(ftp.getLinger());
            connection.setDebug(ftp.getDebug());
            connection.setDebugStream(ftp.getDebugStream());

            try {
                connection.setNATAddress(ftp.getNATAddress());
            } catch (Exception ex) {
            }

            connection.setPortAddress(ftp.getPortAddress());
            connection.setProxyAuthentication(ftp.implementation.getProxyUsername(),
                ftp.implementation.getProxyPassword());
            connection.setProxyHost(ftp.implementation.getProxyHostname(),
                ftp.implementation.getProxyPort());
            connection.setProxyType(ftp.implementation.getProxyType());
            connection.setTimeout(ftp.getTimeout());
            connection.setUseEPRT(ftp.getUseEPRT());
            connection.setUseEPSV(ftp.getUseEPSV());
            connection.implementation.setListeners(ftp.implementation.getListeners());
        }

        public boolean getConnected() {
            return connected;
        }

        public void interruptTransfer() {
            try {
                connection.interrupt();
            } catch (Exception ex) {
            }
        }

        public void cancelTransfer()
        {
            try
            {
                cancelled = true;
                connection.interrupt();
            }
            catch (Exception ex)
            {

            }
            finally
            {
                connected = false;
            }
        }

        @Override
        public void run() {
            try {
                connection.connect();
                connected = true;

                if (connection.getMode() == ASCII) {
                    connection.setAscii();
                } else if (connection.getMode() == BINARY) {
                    connection.setBinary();
                } else if (connection.getMode() == AUTO) {
                    connection.setAuto(true);
                }

                String nextPath = null;
                Enumeration pathList = files.elements();
                File localPathFile = null;


                while (pathList.hasMoreElements() && !cancelled)
                {
                    //set up auxiliary connection in the current remote dir
                    connection.reset();
                    connection.setDir(remoteDir);
                    connection.setLocalDir(localDir);

                    nextPath = (String)pathList.nextElement();

                    localPathFile = new File(nextPath);

                    String relativePath = FileTools.getRelativePath(
                        new File(remoteDir), localPathFile);

                    if (!(relativePath == null) && !relativePath.equals(""))
                    {
                        // make the dir
                        connection.checkLocalName(relativePath);
                        connection.setDir(relativePath);
                        File subDir = connection.makeLocalDir(relativePath);
                        connection.setLocalDir(subDir);
                    }
                    connection.checkLocalName(localPathFile.getName());
                    try
                    {
                        connection.download(localPathFile.getName());
                    }
                    catch (FtpException e)
                    {
                        if (connection.interrupted())
                        {
                            continue;
                        }
                        throw e;
                    }

                    //calculate hash from local file
                    File localFile = new File(
                        connection.getLocalDir() + "" + localPathFile.getName());

                    if (localFile.length() > 0 && checksumEnabled && ftp.isFeatureSupported(strings[0]))
                    {
                        String outgoingRemotePath = connection.getDir();
                        if (!outgoingRemotePath.endsWith("") &&
                            !outgoingRemotePath.endsWith(""))
                        {
                            outgoingRemotePath += "";
                        }

                        if (!connection.checksum(localFile,
                            outgoingRemotePath + localPathFile.getName()))
                        {
                            throw new FtpException(strings[1]);
                        }
                    }
                }
            } catch (Exception ex) {
            } finally {
                connection.disconnect();
                connected = false;
            }
        }

        private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            int len = chars.length;
            if (len < 2) {
                chars[0] = (char) (chars[0] ^ 0x7f);
            }
            return chars;
        }

        private static final String[] strings;

        static
        {
            String[] pool = new String[2];
            pool[ 0] = decodeString(toXorChars(""));
            pool[ 1] = decodeString(toXorChars(""));
            strings = pool;
        }

        private static String decodeString(char[] chars) {
            char[] result = chars;
            char acc;
            for (int i = 0, len = chars.length; i < len; i++) {
                acc = chars[i];
                int key;
                switch (i % 5) {
                    case 0: key = 0x4b; break;
                    case 1: key = 0x2d; break;
                    case 2: key = 0x5c; break;
                    case 3: key = 0x1e; break;
                    default: key = 0x7f;
                }
                result[i] = (char) (acc ^ key);
            }
            return new String(result).intern();
        }
    }
}
