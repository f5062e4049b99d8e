package com.elrorio.filetransfer;

import com.elrorio.util.Assert;
import com.elrorio.util.DiskIterator;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.net.ssl.NullTrustManager;
import com.elrorio.util.regex.JDKMatcherFactory;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.MatcherFactory;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.webdav.lib.WebdavListener;
import org.apache.webdav.lib.WebdavProgressEvent;
import org.apache.webdav.lib.TransferWebdavResource;
import org.apache.webdav.lib.WebdavResource;

/**
 * Provides transfer of files using WebDAV.
 *
 * <p>Integration:
 * <blockquote><pre>
 * jsfile = new WebDavFileTransfer("https://&lt;hostname&gt;");
 * jsfile.setUsername("user");
 * jsfile.setPassword("password");
 * jsfile.connect();
 * jsfile.upload("locfile.zip", "remfile.zip");
 * </pre></blockquote></p>
 */
public class WebDavFileTransfer implements FileTransfer, FileTransferListener, WebdavListener {
    private static final String pathSeparator = "";
    private static final String altPathSeparator = "";
    private static final String emptyPath = "";
    private File localDir;
    private String hostname;
    private long timeout;
    private Vector listeners;
    private boolean connected;
    private PrintStream debugStream;
    private boolean debug;
    private TransferWebdavResource resource;
    private String password;
    private String username;
    private File currentFile = null;
    private String returnDir = emptyPath;
    private String basePath;
    private static final int DEBUG_LEVEL = 3;

    protected volatile boolean interrupted;

    private Vector downloadItems = new Vector();
    private HashMap downloadItemsByPath = new HashMap();
    private HashMap uploadItemsByPath = new HashMap();
    private Vector uploadItems = new Vector();
    private static final MatcherFactory matcherFactory = new JDKMatcherFactory();


    private ProtocolController protocolController;


    /**
     * Creates an instance without hostname, username and password.<BR>
     */
    public WebDavFileTransfer() {
        this(null);
    }


    /**
     * Creates an instance for the given host, without username and password.<BR>
     *
     * @param hostname the hostname of the host to connect to.
     */
    public WebDavFileTransfer(String hostname) {
        this(hostname, null, null);
    }


    /**
     * Creates an instance for the given host, username and password.<P>
     *
     * @param hostname the hostname of the host to connect to.
     * @param username Username to be used for the connection.
     * @param password Password for the username.
     */
    public WebDavFileTransfer(String hostname, String username, String password) {
        super();

        this.hostname = hostname;
        this.username = username;
        this.password = password;
        this.listeners = new Vector();

        basePath = emptyPath;

        protocolController = new ProtocolController();
    }


    /**
     * Set connecting to ASCII. Does nothing. Present for the sake of completeness.<BR>
     */
    public void setAscii() {
        // Do nothing. This method is present for the sake of completeness.
    }


    /**
     * Set connecting to auto. Does nothing. Present for the sake of completeness.<BR>
     *
     * @param flag The flag indicating the nature of automation.
     */
    public void setAuto(boolean flag) {
        // Do nothing. This method is present for the sake of completeness.
    }


    /**
     * Set connecting to binary. Does nothing. Present for the sake of completeness.<BR>
     */
    public void setBinary() {
        // Do nothing. This method is present for the sake of completeness.
    }


    /**
     * Set connecting to a particular block size. Does nothing. Present for the sake of completeness.<BR> 
     *
     * @param blocksize The block size for the connection.
     */
    public void setBlockTransferSize(int blocksize) {
        // Do nothing. This method is present for the sake of completeness.
    }


    /**
     * Not supported; always throws an UnsupportedOperationException.<BR> 
     *
     * @return never returns normally.
     */
    public int getBlockTransferSize() {
        throw new UnsupportedOperationException(encodedStrings[12]);
    }


    /**
     * Tells if the object is connected to the host.<BR>
     *
     * @return true if, and only if, the object is still connected to the host.
     */
    public boolean isConnected() {
        return connected;
    }


    /**
     * Sets the debug flag for the connection. If the stream is already connected, the debug level of the
     * resource is set to its maximum.<BR>
     *
     * @param value the debug flag.
     */
    public void setDebug(boolean value) {
        debug = value;
        if ((resource != null) && (connected)) {
            resource.setDebug(DEBUG_LEVEL);
        }
    }


    /**
     * Accessor method for the debug flag that is set for the connection.
     *
     * @return debug flag that has been set for the connection.
     */
    public boolean getDebug() {
        return debug;
    }


    /**
         * Set the print stream which will log all the input and output taking place on the connection. Sets the value of
         * System.out to the PrintStream stream.<P>
         *
         * @param stream The print stream on which the details of input and output will be noted.
         */
    public void setDebugStream(PrintStream stream) {
        System.setOut(stream);
        debugStream = stream;
    }

    /**
     * Accessor method for the print stream on which the input and output taking place on the connection are logged.<P>
     *
     * @return the print stream to be used for logging.
     */
    public PrintStream getDebugStream() {
        return debugStream;
    }


    /**
     * Changes the working directory on the remote host. Relative paths are resolved against the current directory.<BR>
     *
     * @param directory the directory which is to be changed to.
     */
    public void setDir(String directory) throws FileTransferException {
        String oldPath = getCurrentDir();
        try {
            if (!directory.startsWith(pathSeparator)) {
                directory = oldPath + directory + pathSeparator;
            }

            if (!directory.startsWith(basePath)) {
                directory = basePath + directory;
            }
            if (!directory.endsWith(pathSeparator)) {
                directory = directory + pathSeparator;
            }

            resource.setPath(directory);

            changeDir(new FileTransferChangeDirEvent(this, getDir()));
        } catch (Exception e) {
            try {
                resource.setPath(oldPath);
            } catch (IOException e1) { }
            throw new FileTransferException(e.getMessage());
        }
    }


    /**
         * Retrieves the current remote directory.<P>
     *
         * @return the current remote directory for the connection.
         */
    public String getDir() {
        String dir = resource.getPath();

        if (dir.startsWith(basePath)) {
            dir = dir.substring(basePath.length());
        }

        if (!dir.endsWith(pathSeparator)) {
            dir += pathSeparator;
        }

        if (!dir.startsWith(pathSeparator)) {
            dir = pathSeparator + dir;
        }

        return dir;
    }


    /**
     * Returns a listing of the entries in the present working directory whose names match a mask.<BR>
     *
     * @param pattern the mask that is used to eliminate the undesired files.
     * @return the matching entries of the present working directory
     */
    public java.util.Enumeration getDirListing(String pattern) throws FileTransferException {
        Matcher matcher = createMatcher(pattern);
        Vector files = new Vector();

        try {
            WebdavResource[] wresource = resource.listWebdavResources();
            for (int i = 0; i < wresource.length; i++) {
                WebdavResource r = wresource[i];
                if (matcher.matches(r.getName())) {
                    files.addElement(toRemoteFile(r));
                }
                r.close();
            }

            return files.elements();
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }


    /**
         * Returns a listing of all entries in the present working directory.<P>
         *
         * @return the entries of the present working directory.
         */
    public Enumeration getDirListing() throws FileTransferException {
        return getDirListing(emptyPath);
    }


    /**
     * Returns the listing of the present working directory as text.<BR>
     *
     * @return The listing of the present working directory.
     */
    public String getDirListingAsString() throws FileTransferException {
        return getDirListingAsString(emptyPath);
    }

    /**
         * Returns the listing of the entries in the present working directory which adhere to a particular mask,
         * as text, based on WebdavResource.listBasic().<P>
     *
         * @return The listing of the present working directory adhering to the mask being used.
         */
    public String getDirListingAsString(String pattern) throws FileTransferException {
        Matcher matcher = createMatcher(pattern);
        try {
            Vector result = resource.listBasic();
            StringBuffer buffer = new StringBuffer();
            for (Enumeration e = result.elements(); e.hasMoreElements();) {
                String[] info = (String[])e.nextElement();
                String name = info[info.length - 1];
                if (matcher.matches(name)) {
                    buffer.append(joinStrings(info)).append(encodedStrings[20]);
                }
            }
            result.clear();
            return buffer.toString();
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }


    /**
         * Set directory to the parent directory.<P>
     *
         * If the parent cannot be derived from the current path, the path reported by the
         * resource's HTTP URL is used.<P>
     *
         * @exception FileTransferException When any error occurs while attempting to traverse upwards.
         */
    synchronized public void setDirUp() throws FileTransferException {
        try {
            String oldPath = getCurrentDir();
            if (oldPath.equals(basePath + pathSeparator)) {
                return; // cannot go any further
            }
            String newPath;
            try {
                int skip = (oldPath.endsWith(pathSeparator) ? 1 : 0);
                String trimmedPath = oldPath.substring(0, oldPath.length() - skip);
                newPath = trimmedPath.substring(0, trimmedPath.lastIndexOf(pathSeparator));
            } catch (Exception e) {
                resource.setPath(oldPath);
                newPath = resource.getHttpURL().getCurrentHierPath();
            }
            newPath += (newPath.endsWith(pathSeparator) ? emptyPath : pathSeparator);

            resource.setPath(newPath);
            changeDir(new FileTransferChangeDirEvent(this, getDir()));
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage());
        }
    }


    /**
     * Not implemented; always returns null.<BR>
     *
     * @return null
     */
    public Object getImplementation() {
        return null;
    }


    /**
     * Not supported for WebDAV.<BR>
     *
     * @param filename the file whose timestamp is to be set
     * @param date the timestamp which is to be set for the file.
     * @exception FileTransferException always.
     */
    public void setFileTimestamp(String filename, Date date) throws FileTransferException {
        throw new FileTransferException(encodedStrings[5]);
    }

    /**
         * Dummy - No implementation.
         * 
         * @param path
         * @param modDate 
         * @throws com.elrorio.filetransfer.FileTransferException
         */
        public void setFileModificationTime(String path, Date modDate)
            throws FileTransferException {
    }

    public boolean sameChecksum(File file, String filename)
            throws FileTransferException {
        throw new FileTransferException(encodedStrings[7]);
    }

    /**
     * Retrieves the timestamp of a particular file.<BR>
     *
     * @param filename the name of the file who's timestamp is to be retrieved.
     * @return Date the timestamp of the specified file.
     */
    public Date getFileTimestamp(String filename) throws FileTransferException {
        filename = resolvePath(filename);

        try {
            WebdavResource wresource = resource.getChildResources().getResource(getCurrentDir() + filename);
            long date = wresource.getGetLastModified();
            wresource.close();
            restoreReturnDir();
            return new Date(date);
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage());
        }
    }


    /**
     * Sets the KeyStore to be presented to a WebDAV server which requires client-side
     * certificates (SSL/TLS) for authentication. This must be called before connect().
     *
     * @param keystore containing keys and optional client cetificates
     * @param passwd used to protect keys and certs, cannot set to null
     * @exception FileTransferException is thrown a SSL/TLS error occurs
     */
    public void setClientCertificates(KeyStore keystore, String passwd)
            throws FileTransferException {
        try {
            protocolController.setKeystore(keystore, passwd.toCharArray());
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }


    /**
         * Sets the TrustStore to be used to verify a WebDAV server's
         * certificate chain. This must be called before connect().
         *
         * @param truststore containing trusted certificates - set to null for <i>No</i> verification
         * @exception FileTransferException is thrown a SSL/TLS error occurs
         */
    public void setServerCertificates(KeyStore truststore)
            throws FileTransferException {
        try {
            protocolController.setTruststore(truststore);
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    private void restoreReturnDir() throws FileTransferException {
        if (StringTools.isValidString(returnDir)) {
            setDir(returnDir);
        }
    }


    private String resolvePath(String filename) throws FileTransferException {
        // Make sure that this works for both forms of the filename
        // either just the name of the file, or a path.
        String result = filename;
        returnDir = emptyPath;

        if (containsPathSeparator(filename)) {
            if (needsDirChange(filename)) {
                returnDir = getDir();
                String newdir = filename.substring(0, filename.lastIndexOf(pathSeparator));
                result = filename.substring(filename.lastIndexOf(pathSeparator) + 1);
                setDir(newdir);
            } else {
                if (filename.startsWith(encodedStrings[22])) {
                    filename = filename.substring(2);
                }
                if (filename.indexOf(pathSeparator) > 0) {
                    String newdir = filename.substring(0, filename.lastIndexOf(pathSeparator));
                    result = filename.substring(filename.lastIndexOf(pathSeparator) + 1);
                    returnDir = getDir();
                    setDir(returnDir + newdir);
                } else {
                    result = filename;
                }
            }
        }
        return result;
    }

    private boolean containsPathSeparator(String filename) {
        return (filename.indexOf(pathSeparator) >= 0);
    }


    private boolean needsDirChange(String filename) {
        return (filename.indexOf(getDir()) <= 0) && (!filename.startsWith(encodedStrings[22]));
    }


    /**
     * Method for retrieving the size of a file in bytes.<P>
     *
     * @param filename the name of the file whose size is to be retrieved.
     * @return long the length of the specified file.
     * @exception FileTransferException
     */
    public long getFilesize(String filename) throws FileTransferException {
        try {
            filename = resolvePath(filename);
            WebdavResource r = resource.getChildResources().getResource(getCurrentDir() + filename);
            long l = r.getGetContentLength();
            r.close();
            restoreReturnDir();
            return l;
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage());
        }
    }


    /**
     * Method used for specifying the remote host to be connected to. Applicable to all connects
     * in the instance of the object.<P>
     *
     * @param hostaddr the URL of the host to be connected to.
     */
    public void setHostname(String hostaddr) {
        hostname = hostaddr;
    }


    /**
     * Accessor method which retieves the hostname of the remote host to be connected to.<P>
     *
     * @return hostname of the remote host.
     */
    public String getHostname() {
        return hostname;
    }


    /**
     * Method for retrieving an InputStream of a file in the current directory.<P>
     *
     * @param filename the name of the file whose input stream is required.
     * @param offset the offset passed on to the resource.
     * @return InputStream the byte stream of the specified file.
     */
    public InputStream getInputStream(String filename, long offset) throws FileTransferException {
        try {
            return resource.getMethodData(getCurrentDir() + filename, offset);
        } catch (Exception e) {
            throw new FileTransferException("", e);
        }
    }


    /**
         * Sets the local directory to the specified object.<P>
     *
         * @param dir is a valid directory.
         */
    public void setLocalDir(File dir) {
        Assert.isTrue((dir.exists()) && (dir.isDirectory()), encodedStrings[0] + dir.toString());
        localDir = dir;
    }


    /**
         * Returns a File object of the present working directory on the local machine.<P>
     *
         * @return File the present working directory of the local machine.
         */
    public File getLocalDir() {
        if (localDir == null) {
            resolveLocalDir();
        }
        return localDir;
    }


    /**
     * Returns the details of both the files and directories in the present working directory on the local machine.<P>
     *
     * @return Enumeration the listing of the current directory of the local machine.
     */
    public Enumeration getLocalDirListing() {
        return new DiskIterator(getLocalDir().toString(), emptyPath, false, true, false);
    }


    /**
     * Not implemented.<BR>
     *
     * @return always 0.
     */
    public int getMode() {
        return 0;
    }


    /**
     * Not supported; delegates to getNameListing(String), which always throws.<P>
     *
     * @return never returns normally.
     * @exception FileTransferException always.
     */
    public java.util.Enumeration getNameListing() throws FileTransferException {
        return getNameListing(emptyPath);
    }


    /**
     * Not supported; always throws a FileTransferException.<P>
     *
     * @param pattern ignored.
     * @return never returns normally.
     * @exception FileTransferException always.
     */
    public java.util.Enumeration getNameListing(String pattern) throws FileTransferException {
        throw new FileTransferException(encodedStrings[16]);
    }


    /**
     * Retrieves an output stream connected to a specified file. The data written to the stream is
     * sent to the server by a background thread.
     *
     * @param file the name of the file to be uploaded once the stream is tapped from the client.
     * @param offset the offset passed on to the resource.
     * @param append ignored.
     * @return OuputStream stream tapped to the server side connection.
     */
    public java.io.OutputStream getOutputStream(final String file, final long offset, boolean append)
            throws FileTransferException {
        try {
            final String fullPath = getCurrentDir() + file;
            PipedOutputStream output = new PipedOutputStream();
            final PipedInputStream input = new PipedInputStream(output);

            Thread t = new Thread() {
                public void run() {
                    try {
                        resource.putMethod(fullPath, input, offset);
                    } catch (Exception e) {
                        // ignore
                    } finally {
                        IOTools.close(input);
                    }
                }
            };
            t.setDaemon(true);
            t.start();

            return output;
        } catch (IOException e) {
            throw new FileTransferException("", e);
        }
    }


    /**
     * This method is not yet implemented and will always return null.<BR>
     *
     * @return null.
     */
    public FileTransfer copy() {
        // This functionality has not been implemented.
        return null;
    }


    /**
     * This functionality has not been implemented.<BR>
     *
     * @param value the value which is to be specified for the present connection.
     */
    public void setPassive(boolean value) {
        // This functionality has not been implemented.
    }


    /**
     * This functionality has not been implemented.<BR>
     *
     * @return returns <code>False</code>.
     */
    public boolean getPassive() {
        // This functionality has not been implemented.
        return false;
    }


    /**
     * Set the password be used in the authorisation process.<P>
     *
     * @param passwd the password which is to be sent to the host.
     */
    public void setPassword(String passwd) {
        password = passwd;
    }


    /**
     * Retrieve the password of the current connection.<P>
     *
     * @return The password of the connection.
     */
    public String getPassword() {
        return password;
    }


    /**
     * This functionality has not been implemented.<BR>
     *
     * @param port the port to be used for connecting
     */
    public void setPort(int port) {
        // This functionality has not been implemented.
    }


    /**
         * This functionality has not been implemented.<P>
     *
         * @return always return 0.
         */
    public int getPort() {
        // This functionality has not been implemented.
        return 0;
    }


    /**
     * This functionality has not been implemented.<BR>
     *
     * @param proxyUserId The userId to be used in the connection.
     * @param proxyPasswd The password to be used in the connection.
     */
    public void setProxyAuthentication(String proxyUserId, String proxyPasswd) {
        // This functionality has not been implemented.
    }


    /**
     * This functionality has not been implemented.<BR>
     *
     * @param proxyHost The address of the proxy server.
     * @param proxyPort The port on the proxy server.
     */
    public void setProxyHost(String proxyHost, int proxyPort) {
        // This functionality has not been implemented.
    }


    /**
     * This functionality has not been implemented.<BR>
     *
     * @param proxyType The proxy server to be used.
     */
    public void setProxyType(String proxyType) {
        // This functionality has not been implemented.
    }


    /**
     * This functionality has not been implemented.<P>
     */
    public void clearProxySettings() {
    }


    /**
     * Stores the timeout value; it is not otherwise applied to the connection.<BR>
     *
     * @param timeout
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }


    /**
     * Sets the username to be used for the connect operation.<P>
     *
     * @param username The username to be used for the transfer.
     */
    public void setUsername(String username) {
        this.username = username;
    }


    /**
         * Returns the username that you are currently connect'ed as.<P>
     *
         * @return The username to which the connection has been authenticated.
         */
    public String getUsername() {
        return username;
    }


    /**
     * This functionality has not been implemented.<BR>
     *
     * @param wiredencoding The encoding to be used in the connection.
     */
    public void setWireEncoding(String wiredencoding) {
        // This functionality has not been implemented.
    }


    /**
     * Not supported; always throws an UnsupportedOperationException.<BR>
     *
     * @return never returns normally.
     */
    public String getWireEncoding() {
        throw new UnsupportedOperationException(encodedStrings[23]);
    }


    /**
     * Set a transfer listener to the application.
     *
     * @param listener Specify a FileTransferListener to be added.
     */
    public void addFileTransferListener(FileTransferListener listener) {
        listeners.addElement(listener);
    }


    public void changeDir(FileTransferChangeDirEvent event) {
        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            FileTransferListener listener = (FileTransferListener)iter.next();
            if (listener != null) {
                listener.changeDir(event);
            }
        }
    }


    public void commandSent(FileTransferCommandEvent event) { }


    /**
     * Initiates a connection to a remote host with the established paramaters.<P>
     *
     * @exception FileTransferException is thrown when a problem is encountered while attempting to connect.
     */
    public void connect() throws FileTransferException {
        try {
            protocolController.onConnect(hostname);
            resource = createResource();
            connected = true;
            basePath = resource.getHttpURL().getCurrentHierPath();

            if (debug) {
                resource.setDebug(DEBUG_LEVEL);
            }

            resource.addWebdavListener(this);

            connected(new FileTransferConnectedEvent(this, hostname));
        } catch (Exception e) {
            protocolController.onDisconnect(hostname);
            throw new FileTransferException(e.getMessage());
        }
    }

    public void connected(FileTransferConnectedEvent event) {
        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            FileTransferListener listener = (FileTransferListener)iter.next();
            if (listener != null) {
                listener.connected(event);
            }
        }
    }


    public void createDir(FileTransferCreateDirEvent event) {
        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            FileTransferListener listener = (FileTransferListener)iter.next();
            if (listener != null) {
                listener.createDir(event);
            }
        }
    }


    public void deleteDir(FileTransferDeleteDirEvent event) {
        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            FileTransferListener listener = (FileTransferListener)iter.next();
            if (listener != null) {
                listener.deleteDir(event);
            }
        }
    }


    /**
     * Method for deleting a directory on the remote side. This method calls deleteDir(dir, false).<BR>
     *
     * @param dir Name of directory to be deleted.
     * @exception FileTransferException when an error occurs while deleting the directory.
     */
    public void deleteDir(String dir) throws FileTransferException {
        deleteDir(dir, false);
    }


    /**
     * Deletes a directory on the remote side.<P>
     * 
     * @param dir Name of directory to be deleted.
     * @param recursive <code>True</code> if all contents of the directory are to
     *                  be deleted, else <code>False</code> and directory must be empty.
     * @exception FileTransferException when an error occurs while deleting the directory.
     */
    public void deleteDir(String dir, boolean recursive)
            throws FileTransferException {
        deleteRecursive(dir, recursive);
        deleteDir(new FileTransferDeleteDirEvent(this, dir, getDir()));
    }


    public void deleteFile(FileTransferDeleteFileEvent event) {
        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            FileTransferListener listener = (FileTransferListener)iter.next();
            if (listener != null) {
                listener.deleteFile(event);
            }
        }
    }


    /**
     * Deletes a file on the remote side.<P>
     *
     * @param filename Name of the file to be deleted.
     * @exception FileTransferException if any error occurs while deleting a file.
     */
    synchronized public void deleteFile(String filename) throws FileTransferException {
        try {
            if (resource.deleteMethod(getCurrentDir() + filename) == false) {
                throw createException(encodedStrings[8] + filename);
            } else {
                deleteFile(new FileTransferDeleteFileEvent(this, filename, getDir()));
            }
        } catch (FileTransferException e) {
            throw e;
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage());
        }
    }


    /**
     * Disconnects from the remote host.<P>
     *
     * @exception FileTransferException is thrown while disconnecting.
     */
    public void disconnect() throws FileTransferException {
        try {
            connected = false;

            if (resource != null) {
                resource.close();
                resource.removeWebdavListener(this);

                disconnected(new FileTransferDisconnectedEvent(this, hostname));
            }
        } catch (Exception ex) {
            throw new FileTransferException(ex.getMessage());
        } finally {
            protocolController.onDisconnect(hostname);
        }
    }

        public void disconnected(FileTransferDisconnectedEvent event) {
            for (Iterator iter = listeners.iterator(); iter.hasNext();) {
                FileTransferListener listener = (FileTransferListener)iter.next();
                if (listener != null) {
                    listener.disconnected(event);
                }
            }
        }


    public void download(FileTransferDownloadEvent event) {
        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            FileTransferListener listener = (FileTransferListener)iter.next();
            if (listener != null) {
                listener.download(event);
            }
        }
    }


    /**
     * Downloads a given file from the remote host to the present working directory of the local machine.<BR>
     *
     * @param filename the name of the file to be downloaded.
     * @return File object representing the locally downloaded file.
     * @exception FileTransferException if any error occurs.
     */
    public File download(String filename) throws FileTransferException {
        return download(filename, filename);
    }

    synchronized public File download(String localFile, String remoteFile)
            throws FileTransferException {
        File ret_file = new File(getLocalDir(), localFile);
        boolean failed = false;

        // Check to see if the file to be retrieved is in a directory that does not yet exist
        ensureParentDir(ret_file);

        long before = System.currentTimeMillis();
        try {
            currentFile = ret_file; // need this for progress/listener
            progress(new FileTransferProgressEvent(this, currentFile.getName(),
                            getCurrentDir() + remoteFile, currentFile.getAbsolutePath(), 0,
                            0, 0, currentFile.length()));
            boolean result = resource.getMethod(getCurrentDir() + remoteFile, ret_file);

            if (result == false) {
                failed = true;
                throw createException(encodedStrings[21] + remoteFile);
            }
        } catch (FileTransferException e) {
            failed = true;
            throw e;
        } catch (Exception e) {
            failed = true;
            throw new FileTransferException(e.getMessage());
        } finally {
            download(new FileTransferDownloadEvent(this, localFile, getDir() + remoteFile, ret_file
                            .getAbsolutePath(), ret_file.length(), System.currentTimeMillis() - before,
                            failed));
            // Clean up file
            if (failed) {
                ret_file.delete();
            }
        }
        return ret_file;
    }


    /**
     * This functionality has not yet been implemented.<BR>
     *
     * @param stream  the stream to be used for downloading.
     * @param filename the name of the file to set in the event (just as a courtesy).
     * @exception FileTransferException always, since this method is not implemented.
     */
    public void download(OutputStream stream, String filename) throws FileTransferException {
        // This functionality has not been implemented.
        throw new FileTransferException(encodedStrings[17]);
    }


    /**
     * Recursively downloads a remote directory, depth first, into the local directory. A local directory of
     * the same name is created when needed; the remote and local current directories are restored afterwards.<P>
     *
     * @param dir the name of the directory to be downloaded recursively.
     * @exception FileTransferException if any error occurs.
     */
    public void downloadDir(String dir) throws FileTransferException {
        String remoteCurrentDir = getCurrentDir();

        // set the remote dir
        setDir(getCurrentDir() + dir);
        File localCurrentDir = getLocalDir();
        try {
            String localDirString = extractName(dir);
            // create the directory
            if (!localDirString.equals(encodedStrings[9])) {
                File localDir = makeLocalDir(localDirString);
                setLocalDir(localDir);
            }

            // iterate through the specified directory and recursively call downloadDir to enter the subdirectories
            Enumeration files = getDirListing();
            while (files.hasMoreElements() && !interrupted()) {
                FileTransferRemoteFile frf = (FileTransferRemoteFile)files.nextElement();

                // handle non-directory cases
                if (frf.isDirectory() == false) {
                    download(frf.getFilename());
                }
                // handle directory cases
                else if (!isSpecialEntry(frf)) {
                    downloadDir(frf.getFilename());
                }
            }
        } finally {
            /* restore remote current directory */
            setDir(remoteCurrentDir);
            /* restore local current directory */
            setLocalDir(localCurrentDir);
        }
    }

    private static boolean isSpecialLocalEntry(File file) {
        String name = file.getName();
        return name.equals("") || name.equals("") || name.equals("");
    }

    private static boolean isSpecialEntry(FileTransferRemoteFile frf) {
        String name = frf.getFilename();
        return name.equals("") || name.equals("") || name.equals("");
    }

    private String extractName(String s) {
        s = s.trim();
        if (s.equals("") || s.equals(pathSeparator)) {
            return s;
        }

        if (s.endsWith(pathSeparator) || s.endsWith(altPathSeparator)) {
            s = s.substring(0, s.length() - 1);
        }
        if (s.indexOf(pathSeparator) != -1) {
            return s.substring(s.lastIndexOf(pathSeparator) + 1);
        }
        if (s.indexOf(altPathSeparator) != -1) {
            return s.substring(s.lastIndexOf(altPathSeparator) + 1);
        }
        return s;
    }


    /**
     * Download a directory on the remote side.<P>
     * 
     * @param directory the name of the directory to be downloaded recursively.
     * @param numRetries number of reconnect-and-retry attempts after a failure.
     * @param deleteOnError ignored.
     * @exception FileTransferException is thrown when a remote exception occurs 
     *            when attempting to access the remote directory.
     */
    public void downloadDir(String directory, int numRetries, boolean deleteOnError)
            throws FileTransferException {
        String startDir = getDir();

        //set the remote dir
        setDir(directory);

        File startLocalDir = getLocalDir();

        String localDirString = extractName(directory);

        // create the directory
        if (!localDirString.equals(encodedStrings[9])) {
            File localDir = makeLocalDir(localDirString);

            setLocalDir(localDir);
        }

        Vector files = getRemoteFileList(directory);

        Vector emptyDirs = collectRemoteFiles(directory);

        File localDir = new File(directory);
        makeLocalDirs(emptyDirs, localDir);

        String remoteDir = getDir();

        File localDir2 = getLocalDir();
        boolean successful = false;
        // starts the download
        do {
            try {
                downloadFiles(remoteDir, localDir2, deleteOnError, files);

                successful = true;
            } catch (Exception e) {
                if (numRetries == 0) {
                    throw new FileTransferException(e.getMessage());
                }
                disconnect();
                connect();
            }
            // look at number of retries and decide whether to reconnect and retry in case
            // of an error
        } while ((numRetries-- > 0) && !successful);
        // restore values
        if (successful) {
            setDir(startDir);
            setLocalDir(startLocalDir);
        }
    }

    private void downloadFiles(
                    String remoteDir,
                    File localDir,
                    boolean deleteOnError,
                    Vector files)
            throws IOException, FileTransferException {
        File remoteFile;
        File localFile;
        String rel;

        File refLocalRoot = new File(remoteDir);
        while ((files.size() > 0) && !interrupted()) {

            this.setDir(remoteDir);
            this.setLocalDir(localDir);

            remoteFile = new File((String)files.elementAt(0));

            rel = FileTools.getRelativePath(refLocalRoot, remoteFile);

            if (rel != null) {
                if (!rel.equals(emptyPath)) {

                    //download remote files
                    setDir(rel);

                    localFile = makeLocalDir(rel);
                    setLocalDir(localFile);
                }
            }
            download(remoteFile.getName());

            //remove successfully downloaded file from the list
            files.remove(0);
        }
    }

    private void makeLocalDirs(Vector emptyDirs, File startRoot) throws FileTransferException {
        File tmpFile;
        String rel;
        Enumeration en = emptyDirs.elements();
        while (en.hasMoreElements()) {
            tmpFile = new File((String)en.nextElement());
            try {
                rel = FileTools.getRelativePath(startRoot, tmpFile, false);
                if (StringTools.isValidString(rel)) {
                    makeLocalDir(rel);
                }
            } catch (IOException ex) {
                throw new FileTransferException(ex.getMessage());
            }
        }

    }

    private Vector listLocalFiles(File root) {
        Vector modFiles;
        Vector allfiles = new Vector();

        int i, n;

        File[] files;
        File mfile;

        files = root.listFiles();

        n = files.length;

        for (i = 0; i < n; i++) {
            mfile = files[i];
            // if a directory add all files within it
            if (mfile.isDirectory()) {
                modFiles = listLocalFiles(mfile);
                allfiles.addAll(modFiles);
            } else {
                allfiles.add(mfile.getAbsolutePath());
            }
        }
        return allfiles;
    }


    private Vector collectRemoteFiles(String directory)
            throws FileTransferException {
        Vector fileList = new Vector();
        // need to append dir sep to directory to manage relative paths
        if ((!directory.endsWith(pathSeparator)) && (!directory.endsWith(altPathSeparator))) {
            directory += pathSeparator;
        }
        Enumeration en = getDirListing();
        // Filter all the files
        while (en.hasMoreElements()) {
            FileTransferRemoteFile remoteFile = (FileTransferRemoteFile)en.nextElement();
            if (remoteFile.isDirectory() && !isSpecialEntry(remoteFile)) {
                if (isEmptyDir(remoteFile.getFilename())) {

                    // add to vector
                    fileList.add(directory + remoteFile.getFilename());
                    continue;
                }
                String startRemoteDir = getDir();
                // set the dir to directory
                setDir(remoteFile.getFilename());
                Vector subDirs = collectRemoteFiles(directory + remoteFile.getFilename());
                fileList.addAll(subDirs);
                setDir(startRemoteDir);
            }
        }
        return fileList;
    }

    /**
         * 
         * Merges a list of all remote files below the current remote directory into
         * a Vector
         * @param directory ignored
         * @return List of all the files below the current remote directory, recursively.
         */
    synchronized public Vector getRemoteFileList(String directory)
                 throws FileTransferException {
        Vector fileList = new Vector();

        // need to append dir sep to manage relative paths

        String currDir = getDir();
        if ((!currDir.endsWith(pathSeparator)) && (!currDir.endsWith(altPathSeparator))) {
            currDir += pathSeparator;
        }

        Enumeration en = getDirListing();
        FileTransferRemoteFile remoteFile;
        // Filter all the files
        while (en.hasMoreElements()) {
            remoteFile = (FileTransferRemoteFile)en.nextElement();

            if (remoteFile.isDirectory() == true) {
                if (isSpecialEntry(remoteFile)) {
                    continue;
                }
                String startRemoteDir = getDir();
                // set the dir to directory
                setDir(remoteFile.getFilename());

                Vector subDirs = getRemoteFileList(currDir);

                fileList.addAll(subDirs);

                // set the parent dir back to startDir
                setDir(startRemoteDir);

                continue;
            }
            fileList.add(currDir + remoteFile.getFilename());
        }

        return fileList;
    }


    /**
     * Sets the interrupted flag and, when connected, interrupts the resource.
     */
    public void interrupt() {
        interrupted = true;

        if (connected) {
            resource.interrupt();
        }
    }


    /**
     * Retrieves the interrupted flag which is used for exiting a method when an interrupt is generated.<P>
     *
     * @return  the interrupted flag.
     */
    public boolean interrupted() {
        return interrupted;
    }


    /**
     * Make a directory on the remote side.<P>
     *
     * @param directory Name of the directory to be created.
     * @exception FileTransferException when a problem occurs while creating the remote directory.
     */
    public void makeDir(String directory) throws FileTransferException {
        if (directory.indexOf(pathSeparator) >= 0) {
            throw new FileTransferException(encodedStrings[18]);
        }

        try {
            if (!resource.mkcolMethod(getCurrentDir() + directory)) {
                throw createException(encodedStrings[19] + directory);
            } else {
                createDir(new FileTransferCreateDirEvent(this, directory, getDir()));
            }
        } catch (FileTransferException e) {
            throw e;
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage());
        }
    }


    /*
         * Makes the dir path on the remote side, relative to current remote
         * working directory (assume that dir path starts from currect dir)
         */
    public void makeDirRecursive(String path) throws FileTransferException {
        String currDir = getCurrentDir();
        String beforeDir;

        // check if full path
        if (path.indexOf(currDir) == 0) {
            path = path.substring(currDir.length( ));
        }

        // split it into tokens and make one at a time relative to current dir
        StringTokenizer stk = new StringTokenizer(path, pathSeparator);
        for (; stk.hasMoreElements(); ) {
            String newDir = (String)stk.nextElement();
            beforeDir = getCurrentDir();

            try {
                // try to cd to new dir, if pass then exist and continue
                setDir(getCurrentDir() + newDir + pathSeparator);
            } catch (FileTransferException ftex) {
                // if does not exist, then make it and change to it
                setDir(beforeDir);
                makeDir(newDir);
                setDir(getCurrentDir() + newDir);
            }
        }
        setDir(currDir); // restore
    }


    /**
     * Method for creating directories in the directory of the local machine.<P>
     *
     * @param name the name of the directory which is required.
     * @return File object pointing to the just created directory on the local machiine.
     */
    public File makeLocalDir(String name) {
        File newLocalDir = new File(getLocalDir(), name);

        // Check to see if the directories that need to be created do not yet exist.
        ensureParentDir(newLocalDir);

        // Make the local directory
        if (newLocalDir.exists() == false) {
            newLocalDir.mkdir();
        }
        return newLocalDir;
    }


    /**
     * A method for multiple downloads from the host of the target directory.<P>
     *
     * @param  filenames lists the names of the files to be downloaded.
     * @exception FileTransferException is thrown when any error is encountered.
     */
    public void mdownload(Enumeration filenames) throws FileTransferException {
        while (filenames.hasMoreElements() && !interrupted()) {
            String element = filenames.nextElement().toString();
            if (element != null) {
                download(element);
            }
        }
    }

    /**
         * Downloads multiple files as specified in the fileMask.<P>
         *
         * @param fileMask  file transfer filter
         */
    public synchronized void mdownload(String fileMask)
                 throws FileTransferException {
        Matcher matcher = createMatcher(fileMask);

        Enumeration en = getDirListing();
        // Filter all the files
        while (en.hasMoreElements() && !interrupted()) {
            FileTransferRemoteFile remoteFile = (FileTransferRemoteFile)en.nextElement();
            String filename = remoteFile.getFilename();
            if ((remoteFile.isDirectory() == false) && matcher.matches(filename)) {
                download(filename);
            }
        }
    }


    /**
     * Method for uploading multiple files.<P>
     *
     * @param filenames a collection of strings specifying any number of local files.
     * @exception FileTransferException when a problem occcurs while uploading.
     */
    public void mupload(Enumeration filenames) throws FileTransferException {
        while (filenames.hasMoreElements() && !interrupted()) {
            String filename = (String)filenames.nextElement();
            if (filename != null) {
                upload(filename);
            }
        }
    }

    /**
     * Uploads multiple files as specified in the fileMask.<P>
     *
     * @param fileMask file transfer filter
     * @exception FileTransferException if any error occurs
     */
    public synchronized void mupload(String fileMask)
            throws FileTransferException {
        Matcher matcher = createMatcher(fileMask);

        File[] files = getLocalDir().listFiles();

        for (int i = 0; i < files.length && !interrupted(); i++) {
            if (matcher.matches(files[i].getName())) {
                upload(files[i]);
            }
        }
    }


    public void progress(FileTransferProgressEvent event) {
        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            FileTransferListener listener = (FileTransferListener)iter.next();
            if (listener != null) {
                listener.progress(event);
            }
        }
    }

    public void progress(WebdavProgressEvent event) {
        this.progress(new FileTransferProgressEvent(
            event.getSource(), event.getFileName(), event.getPath(),
            currentFile.getAbsolutePath(),
            0, event.getBytes(), event.getBytes(), event.getTotalBytes()));
    }


    /**
     * Removes the selected file transfer listener.
     *
     * @param listener  file transfer listener
     */
    public void removeFileTransferListener(FileTransferListener listener) {
        listeners.removeElement(listener);
    }


    public void renameFile(FileTransferRenameFileEvent event) {
        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            FileTransferListener listener = (FileTransferListener)iter.next();
            if (listener != null) {
                listener.renameFile(event);
            }
        }
    }


    /**
     * Rename a file on the remote side.<BR>
     *
     * @param sourceFile source filename to be renamed from.
     * @param destinationFile target filename to be renamed to.
     * @exception FileTransferException is thrown when a problem occurs on the remote side.
     */
    public synchronized void renameFile(String sourceFile, String destinationFile) throws FileTransferException {
        /**
                    * Keep in mind that a directory will have a trailing slash beyond the root,
                    * and we need to filter the return for the hits
                    */
        String source = getCurrentDir() + sourceFile;
        String destination = getCurrentDir() + destinationFile;

        try {
            WebdavResource[] wresource = resource.listWebdavResources();
            for (int i = 0, n = wresource.length; i < n; i++) {
                WebdavResource r = wresource[i];
                if (r.getName().equals(source)) {
                    if (r.isCollection()) {
                        /**
                                                * This is done because of the nature of a directory path on a WebDAV server.
                         * In such a case, the correct form of the source has to have a trailing slash.
                         */
                        source += pathSeparator;
                        destination += pathSeparator;
                    }
                    break;
                }
            }

            if (resource.moveMethod(source, destination) == false) {
                throw createException(encodedStrings[6] + sourceFile);
            } else {
                renameFile(new FileTransferRenameFileEvent(this, sourceFile, destinationFile, getDir()));
            }
        } catch (FileTransferException e) {
            throw e;
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage());
        }
    }


    /**
     * Set the interrupted flag to its initial value before any interrupt could be applied.<P>
     */
    public void reset() {
        interrupted = false;
    }


    public void responseReceived(FileTransferResponseEvent event) {
    }


    /**
         * 
         * @param filename 
         * @param offset 0 no offset
         * @throws com.elrorio.filetransfer.FileTransferException 
         */
    public void resumeDownload(String filename, long offset)
                 throws FileTransferException {
        resumeDownload(filename, filename, offset);
    }

    public void resumeDownload(String localName, String remoteName,
                               long offset) throws FileTransferException {
        File ret_file = null;
        boolean failed = false;

        ret_file = new File(getLocalDir(), localName);
        currentFile = ret_file; // need this for progress/listener

        long rsize = getFilesize(remoteName);
        long before = System.currentTimeMillis();
        try {
            long endBytes = rsize - 1;

            if (offset > (endBytes)) {
                return;
            }

            boolean result = resource.getMethod(getCurrentDir() + remoteName, ret_file,
                            offset, endBytes, rsize);
            if (result == false) {
                failed = true;
                throw createException(encodedStrings[21] + remoteName);
            }
        } catch (FileTransferException e) {
            failed = true;
            throw e;
        } catch (Exception e) {
            failed = true;
            throw new FileTransferException(e.getMessage());
        } finally {
            download(new FileTransferDownloadEvent(this, localName, getDir() + remoteName,
                            ret_file.getAbsolutePath(), rsize, System.currentTimeMillis() - before,
                            failed));
            // Clean up file
            if (failed && (ret_file.length() == 0)) {
                ret_file.delete();
            }
        }
    }


    /**
         * 
         * @param localFile 
         * @param offset 0 no offset
         * @throws com.elrorio.filetransfer.FileTransferException 
         */
    public void resumeUpload(File localFile, long offset) throws FileTransferException {
        long endPos = localFile.length() - 1;
        if (offset > endPos) {
            return;
        }
        boolean failed = false;
        String filename = localFile.getName();
        long before = System.currentTimeMillis();
        try {
            currentFile = localFile;
            boolean result = resource.putMethod(getCurrentDir() + filename, localFile,
                            offset, endPos, localFile.length());
            if (result == false) {
                failed = true;
                throw createException(encodedStrings[10] + filename);
            }
        } catch (FileTransferException e) {
            failed = true;
            throw e;
        } catch (Exception e) {
            failed = true;
            throw new FileTransferException(e.getMessage());
        } finally {
            upload(new FileTransferUploadEvent(this, localFile.getName(), getDir() + filename,
                            localFile.getAbsolutePath(), (failed ? -1 : localFile.length()),
                            System.currentTimeMillis() - before));
        }
    }


    public void resumeUpload(String localFileName, long offset) throws FileTransferException {
        resumeUpload(new File(localFileName), offset);
    }


    public void upload(FileTransferUploadEvent event) {
        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            FileTransferListener listener = (FileTransferListener)iter.next();
            if (listener != null) {
                listener.upload(event);
            }
        }
    }


    /**
     * Upload a byte array.<P>
     *
     * @param data byte[] of data to upload
     * @param filename The name of the process file on the remote host (remote filename). May contain a path.
     * @exception FileTransferException is throws if a any error occurs while uploading.
     */
    public void upload(byte[] data, String filename) throws FileTransferException {
        boolean failed = false;
        long before = System.currentTimeMillis();
        try {
            boolean result = resource.putMethod(filename, data);
            if (result == false) {
                failed = true;
                throw createException(encodedStrings[11]);
            }
        } catch (FileTransferException e) {
            failed = true;
            throw e;
        } catch (Exception e) {
            failed = true;
            throw new FileTransferException(e);
        } finally {
            upload(new FileTransferUploadEvent(this, filename,
                            getDir(), "", failed ? -1 : data.length, System.currentTimeMillis() - before));
        }
    }


    public void upload(byte[] data, String remotefile, boolean append)
            throws FileTransferException {
        upload(data, remotefile);
    }


    /**
         * Uploads a file from the present working directory on the local machine.<P>
     *
         * @param localFile File to upload from the current local directory of the machine.
         * @exception FileTransferException in case an error occcurs while transferring the specified file.
         */
    synchronized public void upload(File localFile) throws FileTransferException {
        upload(localFile, false);
    }


    /**
     * Uploads a file from the present working directory on the local machine.<P>
     *
     * @param localFileName the name of the file to be uploaded if within the present directory on the local machine and path if not.
     * @exception FileTransferException is thrown when an error is encountered while uploading.
     */
    synchronized public void upload(String localFileName)
            throws FileTransferException {
        upload(localFileName, false);
    }


    /**
         * Upload a file from the current local working directory.<P>
         *
         * @param localFile name of the file to be uploaded (should be in the present working directory of the local machine)
         * @param uniqueFlag unique flag
         * @exception FileTransferException when any error is encountered during the upload process.
         */
    synchronized public void upload(String localFile, boolean uniqueFlag)
            throws FileTransferException {
        upload(localFile, localFile, uniqueFlag);
    }


    public void upload(String localFile, String remoteFile)
            throws FileTransferException {
        upload(localFile, remoteFile, false);
    }

    synchronized public void upload(String localFile, String remoteFile,
                                    boolean uniqueFlag) throws FileTransferException {
        upload(new File(getLocalDir(), localFile), remoteFile, uniqueFlag);
    }


    /**
         * Upload file to the remote host.<P>
     *
         * @param localFile file to upload
         * @param uniqueFlag flag for unique filename
         * @exception FileTransferException when any error is encountered during the upload process.
         */
    synchronized public void upload(File localFile, boolean uniqueFlag) throws FileTransferException {
        upload(localFile, localFile.getName(), uniqueFlag);
    }


    /**
         * Upload file to the remote host.<P>
     *
     * @param localFile file to upload
     * @param remoteFile filename used on remote host
     * @exception FileTransferException if any error occurs while uploading.
         */
    synchronized public void upload(File localFile, String remoteFile) throws FileTransferException {
        upload(localFile, remoteFile, false);
    }


    /**
     * Upload file to the remote host.<P>
     *
     * @param file file to upload including the path.
     * @param remoteFile name of file to use on remote host
     * @param uniqueFlag flag for unique filename
     * @exception FileTransferException when any error is encountered during the upload process.
     */
    synchronized public void upload(File file, String remoteFile, boolean uniqueFlag) throws FileTransferException {
        if (file.isDirectory()) {
            uploadDir(file);
            return;
        }
        boolean failed = false;
        long before = System.currentTimeMillis();
        try {
            currentFile = file;
            progress(new FileTransferProgressEvent(this, currentFile.getName(), getCurrentDir()
                            + remoteFile, currentFile.getAbsolutePath(), 0, 0, 0, currentFile.length()));
            boolean res = resource.putMethod(getCurrentDir() + remoteFile, file);
            if (res == false) {
                failed = true;
                throw createException(encodedStrings[10] + file.getName());
            }
        } catch (FileTransferException e) {
            failed = true;
            throw e;
        } catch (Exception e) {
            failed = true;
            throw new FileTransferException(e.getMessage(), e);
        } finally {
            upload(new FileTransferUploadEvent(this, file.getName(), getDir() + remoteFile,
                            file.getAbsolutePath(), (failed ? -1 : file.length()), System.currentTimeMillis()
                                    - before));
        }
    }


    public void upload(String prefix, File local) throws FileTransferException {
        if (StringTools.isValidString(prefix)) {
            String remote = prefix.startsWith(emptyPath) ? (local.getName() + prefix) : (local.getName() + pathSeparator + prefix);
            upload(local, remote);
            if (!interrupted()) {
                String name = local.getName();
                /* replace the existing remote file with the temporary upload */
                try {
                    deleteFile(name);
                } catch (FileTransferException e) { }
                try {
                    renameFile(remote, name);
                } catch (FileTransferException e) { }
            }
        } else
            upload(local, false);
    }


    /**
         * Uploads the contents of a directory recursively.<P>
         *
         * @param dir name of the directory to be uploaded from the present working directory on the local machine
         * @exception FileTransferException when any error occurs during the upload process.
         */
    public void uploadDir(File dir) throws FileTransferException {
        uploadDir(dir, null);
    }


    public void uploadDir(File rootDir, String prefix)
            throws FileTransferException {
        Assert.isTrue((rootDir.exists()) && ((rootDir.isDirectory())), encodedStrings[0]
                        + rootDir.getAbsolutePath());

        try {
            makeDir(rootDir.getName());
        } catch (FileTransferException e) {
            // this is okay
        }

        String remoteCurrentDir = getCurrentDir();
        File localCurrentDir = null;

        try {
            setDir(getCurrentDir() + rootDir.getName() + pathSeparator);
            localCurrentDir = getLocalDir();
            setLocalDir(rootDir);

            Enumeration files = getLocalDirListing();

            while (files.hasMoreElements() && !interrupted()) {
                File entry = (File)files.nextElement();
                // handle non-directory cases
                if (entry.isFile() == true) {
                    upload(prefix, entry);
                } else
                    // handle directory cases
                if (!isSpecialLocalEntry(entry)) {
                    uploadDir(entry, prefix);
                }
            }
        } finally {
            // restore remote current directory
            setDir(remoteCurrentDir);
            // restore local current directory
            setLocalDir(localCurrentDir);
        }
    }

    public void uploadDir(File rootDir, int numRetries, boolean deleteOnError, String prefix)
            throws FileTransferException {
        Assert.isTrue((rootDir.exists()) && ((rootDir.isDirectory())), encodedStrings[0]
                        + rootDir.getAbsolutePath());

        try {
            makeDir(rootDir.getName());
        } catch (FileTransferException e) {
            // this is okay
        }

        String startDir = getDir();

        // set the remote dir
        setDir(rootDir.getName());
        File startLocalDir = getLocalDir();

        // set the local new root directory
        setLocalDir(rootDir);

        // collect all local files
        Vector files = listLocalFiles(rootDir);
        String remoteDir = getDir();

        // empty directories are not part of the file list, so they are created separately
        Vector emptyDirs = FileTools.getEmptyDirList(rootDir);

        // create all empty directories
        makeRemoteDirs(emptyDirs, rootDir);

        boolean successful = false;
        // starts the upload
        do {
            try {
                this.uploadFiles(files, remoteDir, rootDir, prefix, deleteOnError);
                successful = true;
            } catch (Exception e) {
                if (numRetries == 0) {
                    throw new FileTransferException(e.getMessage());
                } else {
                    disconnect();
                    connect();
                }
            }
            // look at number of retries and decide whether to reconnect and retry in case
            // of an error
        } while ((numRetries-- > 0) && !successful);
        // restore values
        if (successful) {
            setDir(startDir);
            setLocalDir(startLocalDir);
        }
    }


    private void uploadFiles(Vector files, String startRemoteDir, File startRoot, String prefix,
                             boolean deleteOnError) throws FileTransferException, IOException {
        File localFile;
        String rel;
        Vector createdRemoteDirPaths = new Vector();
        Iterator it = files.iterator();

        while (it.hasNext() && !interrupted()) {

            localFile = new File((String)it.next());
            setDir(startRemoteDir);

            rel = FileTools.getRelativePath(startRoot, localFile);

            if (StringTools.isValidString(rel)) {
                if (addIfAbsent(createdRemoteDirPaths, rel)) {
                    // also changes into the created directory
                    ensureRemoteDir(rel);
                } else {
                    setDir(rel);
                }
            }

            if (localFile.isFile()) {
                upload(prefix, localFile);
            }
        }
    }

    private boolean addIfAbsent(Vector files, String supposedNew) {
        File supposedF = new File(supposedNew);
        String newP = supposedF.getParent();
        Iterator it = files.iterator();

        File tempF;
        while (it.hasNext()) {
            tempF = new File((String)it.next());
            String tempN = tempF.getParent();

            if (supposedF.getName().equals(tempF.getName()) &&
                            ((tempN == null && newP == null) || (tempN != null && tempN.equals(newP)))
                    ) {
                return false;
            }
        }
        files.add(supposedNew);
        return true;
    }

    private void makeRemoteDirs(Vector emptyDirs, File startRoot) throws FileTransferException {
        File tmpFile;
        String rel;
        try {
            Enumeration en = emptyDirs.elements();
            String currDir = getDir();
            if ((!currDir.endsWith(pathSeparator)) && (!currDir.endsWith(altPathSeparator))) {
                currDir += pathSeparator;
            }

            while (en.hasMoreElements()) {
                tmpFile = new File((String)en.nextElement());

                rel = FileTools.getRelativePath(startRoot, tmpFile, false);

                ensureRemoteDir(rel);
                setDir(currDir);
            }
        } catch (IOException ex) {
            throw new FileTransferException(ex.getMessage());
        }
    }


    private void ensureRemoteDir(String path) throws FileTransferException {
        File myDir = new File(path);

        if (myDir.getParent() != null) {
            ensureRemoteDir(myDir.getParent());
        }

        String curDirName = myDir.getName();
        try {
            makeDir(curDirName);
        } catch (FileTransferException ex) {
            // is okay
        }
        setDir(curDirName);
    }


    private static boolean matchesPattern(String value, String patternStr)
                 throws FileTransferException {
        try {
            Pattern p = Pattern.compile(patternStr);
            java.util.regex.Matcher m = p.matcher(value);
            return m.find();
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage());
        }
    }

    /**
         * Deletes the remote files and directories whose names match the regular expression fileMask.
         *
         * @param fileMask file transfer filter
         * @exception FileTransferException if any error occurs
         */
    synchronized public void mdelete(String fileMask)
                 throws FileTransferException {
        Enumeration enumeration = getDirListing();
        FileTransferRemoteFile remoteFile;
        String filename;

        while (enumeration.hasMoreElements() && !interrupted()) {
            remoteFile = (FileTransferRemoteFile)enumeration.nextElement();
            filename = remoteFile.getFilename();
            if (matchesPattern(filename, fileMask)) {
                if (remoteFile.isDirectory()) {
                    deleteDir(filename);
                } else {
                    deleteFile(filename);
                }
            }
        }
    }


    /**
         * Uploads the local file to the remote host and uses a unique filename
         * to store it on the remote host.
    *
    * @param filename file name and absolute path for file to be uploaded
    * @return the name used on the remote host
    * @exception FileTransferException if any error occurs
    */
    public String uploadUnique(String filename)
                 throws FileTransferException {
        return uploadUnique(new File(filename));
    }


    /**
         * Uploads the local file to the remote host and uses a unique filename
         * to store it on the remote host.
    *
    * @param file file to be uploaded
    * @return the name used on the remote host
    * @exception FileTransferException if any error occurs
    */
    public String uploadUnique(File file) throws FileTransferException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            return uploadUnique(fis, file.getName());
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage());
        } finally {
            IOTools.close(fis);
        }
    }


    /**
         *  Uploads the contents of a stream under a name that does not yet exist
         *  in the current remote directory.
         *
     * @return the name used on the remote host
         *  @param inputStream InputStream from which to read
         *  @param uniqueName the requested remote name
         */
    synchronized public String uploadUnique(InputStream inputStream, String uniqueName)
            throws FileTransferException {
        long before = System.currentTimeMillis();
        try {
            uniqueName = uniqueRemoteName(uniqueName);
            boolean result = resource.putMethod(getCurrentDir() + uniqueName, inputStream);
            if (result == false) {
                throw createException(encodedStrings[10] + uniqueName);
            }
                    return uniqueName;
        } catch (FileTransferException e) {
            throw e;
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage());
        } finally {
            upload(new FileTransferUploadEvent(this, uniqueName, getDir(), "", 0, System
                            .currentTimeMillis()
                            - before));
        }

    }


    public String getCurrentDir( ) {
        String pwd = (basePath + getDir( ));
        while (pwd.startsWith(encodedStrings[4])) {
            pwd = pwd.substring(1, pwd.length( ));
        }

        return pwd;

    }

    /**
         *  Make the fileName unique on the remote host by checking it against
         *  the matching entries of the current remote directory.
     * 
         *  @param uniqueName the unique part of the filename
         */
    private String uniqueRemoteName(String uniqueName)
            throws FileTransferException {
        return uniqueName(uniqueName, Collections.list(getDirListing(uniqueName)), emptyPath);
    }


    private String uniqueName(String prefix, List remoteFileList, String appendedValue) {
        // append it
        String name = prefix + appendedValue;
        // Check if the file has been found in the list of files
        // If it is not in the remote listing, return this name
        Iterator it = remoteFileList.iterator( );
        while (it.hasNext( )) {
            FileTransferRemoteFile rfile = (FileTransferRemoteFile)it.next( );
            if (rfile.getFilename( ).equals(name)) {
                // Increment the appended value
                if (StringTools.isValidString(appendedValue)) {
                    int num = Integer.parseInt(appendedValue);
                    num = num + 1;
                    return uniqueName(prefix, remoteFileList, Integer.toString(num));
                } else {
                    return uniqueName(prefix, remoteFileList, "");
                }
            }

        }

        return name;
    }

    private void ensureParentDir(File newLocalFile) {
        String parentDirString = newLocalFile.getParent();
        File parentDir = new File(parentDirString);
        if (!parentDir.exists()) {
            ensureParentDir(parentDir);
            parentDir.mkdir();
        }
    }

    private FileTransferRemoteFile toRemoteFile(WebdavResource wResource) {
        FileTransferRemoteFile file = new FileTransferRemoteFile();
        file.setFilename(lastPathSegment(wResource.getName()));
        file.setDirectory(wResource.isCollection());
        file.setFilesize(wResource.getGetContentLength());
        file.setFileDate(new Date(wResource.getGetLastModified()));
        return file;
    }


    private String lastPathSegment(String path) {
        String[] names = StringTools.split(path, pathSeparator, false);
        return (names.length > 0) ? names[names.length - 1] : emptyPath;
    }

    /**
     * Deletes the files in a remote directory. When recursive, subdirectories are deleted too and the directory
     * itself is removed; otherwise the directory is removed only if it is empty.
     *
     * @exception FileTransferException when any error occurs while deleting.
     */
    private void deleteRecursive(String dir, boolean recursive) throws FileTransferException {
        String remoteCurrentDir = getCurrentDir();

        // set the remote dir
        try {
            if (dir.endsWith(pathSeparator)) {
                dir = dir.substring(0, dir.length() - 1);
            }
            setDir(getCurrentDir() + dir + pathSeparator);

            // iterate through the specified directory
            // and recursively call deleteDir to enter the subdirectories
            Enumeration files = getDirListing(emptyPath);
            while (files.hasMoreElements()) {
                FileTransferRemoteFile frf = (FileTransferRemoteFile)files.nextElement();

                // handle non-directory cases
                if (frf.isDirectory()) {
                    // handle directory cases
                    if (recursive && !isSpecialEntry(frf)) {
                        deleteRecursive(frf.getFilename(), recursive);
                    }
                } else {
                    deleteFile(frf.getFilename());
                }
            }
        } finally {
            // restore remote current directory
            setDir(remoteCurrentDir);
        }

        // delete it once we've traversed it
        if ((!dir.equals(emptyPath)) && (!dir.equals(encodedStrings[9])) && (recursive)) {
            deleteFile(dir + pathSeparator);
        } else if ((recursive == false) && isEmptyDir(dir)) {
            deleteFile(dir);
        }
    }

    private boolean isEmptyDir(String dir) throws FileTransferException {
        String remoteCurrentDir = getCurrentDir();

        // set the remote dir
        setDir(remoteCurrentDir + dir);
        try {
            Enumeration files = getDirListing(emptyPath);

            while (files.hasMoreElements()) {
                FileTransferRemoteFile frf = (FileTransferRemoteFile)files.nextElement();

                if (!isSpecialEntry(frf)) {
                    return false;
                }
            }
            return true;
        } finally {
            // restore remote current directory
            setDir(remoteCurrentDir);
        }
    }

    private String joinStrings(String[] strings) {
        StringBuffer stringsTogether = new StringBuffer();
        for (int i = 0; i < strings.length; i++) {
            if (i > 0) {
                stringsTogether.append(encodedStrings[3]);
            }
            stringsTogether.append(strings[i]);
        }
        return stringsTogether.toString();
    }

    /**
     * Sets the local directory to the canonical path of the working directory.<P>
     */
    private void resolveLocalDir( ) {
        synchronized (this) {
            File file;
            String curdir = emptyPath;

            file = new File(curdir);
            try {
                curdir = file.getCanonicalPath( ).replace('\\', '/');
            } catch (IOException ioe) {}

            localDir = new File(curdir);
        }
    }


    private TransferWebdavResource createResource() throws Exception {
        HttpURL httpURL = createHttpUrl();
        if (StringTools.isValidString(username)) {
            httpURL.setUserinfo(username, password);
        }
        return new TransferWebdavResource(httpURL);
    }

    private HttpURL createHttpUrl() throws URIException {
        if (hostname.toLowerCase().startsWith(encodedStrings[15])) {
            return new HttpsURL(hostname);
        } else if (hostname.toLowerCase().startsWith(encodedStrings[14])) {
            return new HttpURL(hostname);
        } else {
            throw new URIException(encodedStrings[13] + hostname);
        }
    }

    private Matcher createMatcher(String pattern) throws FileTransferException {
        try {
            return StringTools.isValidString(pattern)
                            ? matcherFactory.create(pattern)
                            : new PositiveMatcher();
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    private FileTransferException createException(String message) throws FileTransferException {
        if (403 == resource.getStatusCode()) {
            return new FileTransferDeniedException(message);
        }
        return new FileTransferException(message);
    }

    public void downloadDir(String dir, int numRetries, boolean deleteOnError, int numThreads)
            throws FileTransferException {
        downloadDir(
                numThreads,
                dir,
                numRetries,
                deleteOnError);
    }

    synchronized public int getRecursiveDirectoryFileCount(String directory) {
        int count = 0;
        try {
            String startDir = getDir();

            setDir(directory);

            Vector files = getRemoteFileList(emptyPath);

            count = files.size();

            setDir(startDir);
        } catch (Exception ex) {
            // the count found so far is returned
        }
        return count;
    }

    synchronized public long getRecursiveDirectorySize(String directory) {
        long fileSizes = 0;
        try {
            String startDir = getDir();

            setDir(directory);

            Vector files = getRemoteFileList(emptyPath);

            for (int i = 0; i < files.size(); i++) {
                fileSizes = fileSizes + getFilesize(files.elementAt(i).toString());
            }

            setDir(startDir);
        } catch (Exception ex) {
            // the size summed so far is returned
        }
        return fileSizes;
    }

    public void downloadDir(int numThreads, String dir, int numRetries,
                            boolean deleteOnError) throws FileTransferException {
        if ((numThreads == 0) || (numThreads == 1)) {
            downloadDir(dir, numRetries, deleteOnError);
        } else if (numThreads >= 0) {

            String remoteCurrentDir = getDir();
            // set the remote dir
            setDir(dir);

            File localCurrentDir = getLocalDir();

            String localDirString = extractName(dir);
            // create the directory
            if (!localDirString.equals(encodedStrings[9])) {
                File localDir = makeLocalDir(localDirString);
                setLocalDir(localDir);
            }

            Vector files = getRemoteFileList(dir);

            Vector emptyDirs = collectRemoteFiles(dir);

            makeLocalDirs(emptyDirs, new File(dir));

            String remoteDir = getDir();
            File localDir2 = getLocalDir();
            boolean successful = false;
            // starts the download threads
            do {
                try {
                    startDownloadThreads(numThreads, remoteDir, localDir2, deleteOnError, files);
                    successful = true;
                } catch (Exception e) {
                    abortDownloadThreads();
                    if (numRetries == 0) {
                        throw new FileTransferException(e.getMessage());
                    } else {
                        disconnect();
                        connect();
                    }
                }
                // look at number of numRetries and decide whether to reconnect and retry in case
                // of an error
            } while ((numRetries-- > 0) && !successful);
            // restore values
            if (successful) {
                setDir(remoteCurrentDir);
                setLocalDir(localCurrentDir);
            }
        } else {
            throw new FileTransferException(
                    WebDavFileTransfer.encodedStrings[1] + numThreads + WebDavFileTransfer.encodedStrings[2]);
        }
    }

    private void startDownloadThreads(int numThreads, String remoteDir, File localDir,
                                boolean deleteOnError, Vector files)
            throws IOException, FileTransferException {
        downloadItems.clear();
        int nf = files.size();
        Vector unitFiles = null;
        // create vector buckets for each thread

        int nt = numThreads;
        Vector buckets = new Vector();

        for (int i = 0; i < nt; i++) {
            buckets.add(new Vector());
        }

        int cursor = 0;
        // distribute files to each vector
        for (int i = 0; i < nf; i++) {
            if (cursor >= buckets.size()) {
                cursor = 0;
            }
            unitFiles = (Vector)buckets.get(cursor);
            unitFiles.add(files.get(i));
            buckets.setElementAt(unitFiles, cursor++);
        }

        // initialize the threads
        for (int i = 0; i < buckets.size(); i++) {
            unitFiles = (Vector)buckets.get(i);
            if (unitFiles.size() != 0) {
                WebDavDownloadItem remoteTransfer = new WebDavDownloadItem(this, unitFiles,
                                remoteDir, this.localDir);
                downloadItems.add(remoteTransfer);
                for (int j = 0; j < unitFiles.size(); j++) {
                    downloadItemsByPath.put(unitFiles.get(j).toString(), remoteTransfer);
                }
            }
        }
        // start them
        for (int i = 0; i < downloadItems.size(); i++) {
            ((WebDavDownloadItem)downloadItems.get(i)).start();
        }

        // wait until every thread has finished; cancel them when interrupted
        for (int i = 0; i < downloadItems.size(); i++) {
            WebDavDownloadItem item = (WebDavDownloadItem)downloadItems.get(i);
            if (this.interrupted()) {
                item.cancelTransfer();
            }

            if (item.getConnected()) {
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                }
                i--;
            }
        }
    }

    public void abortDownloadThread(String threadName) {
        ((WebDavDownloadItem)downloadItemsByPath.get(threadName)).interruptTransfer();
    }

    public void abortUploadThread(String threadName) {
        ((WebDavUploadItem)uploadItemsByPath.get(threadName)).interruptTransfer();
    }

    public void abortDownloadThreads() {
        for (int i = 0; i < downloadItems.size(); i++) {
            ((WebDavDownloadItem)downloadItems.get(i)).cancelTransfer();
        }
    }

    public void uploadDir(File file, int numRetries, boolean deleteOnError, String prefix, int numThreads)
            throws FileTransferException {
        uploadDir(numThreads, file, numRetries, deleteOnError, prefix);
    }

    public void uploadDir(int numThreads, File rootDir, int numRetries, boolean deleteOnError, String prefix)
            throws FileTransferException {
        Assert.isTrue((rootDir.exists()) && ((rootDir.isDirectory())), WebDavFileTransfer.encodedStrings[0]
                        + rootDir.getAbsolutePath());

        if ((numThreads == 0) || (numThreads == 1)) {
            this.uploadDir(rootDir, numRetries, deleteOnError, prefix);
        } else if (numThreads >= 0) {

            try {
                makeDir(rootDir.getName());
            } catch (FileTransferException e) {
                // this is okay
            }

            String startDir = getDir();

            // set the remote dir
            setDir(rootDir.getName());
            File startLocalDir = getLocalDir();

            // set the local new root directory
            setLocalDir(rootDir);

            // collect all local files
            Vector files = listLocalFiles(rootDir);
            String remoteDir = getDir();

            // empty directories are not part of the file list, so they are created separately
            Vector emptyDirs = FileTools.getEmptyDirList(rootDir);

            // create all empty directories
            this.makeRemoteDirs(emptyDirs, rootDir);

            boolean successful = false;
            // starts the upload threads
            do {
                try {
                    startUploadThreads(numThreads, files, remoteDir, rootDir, prefix, deleteOnError);
                    successful = true;
                } catch (Exception e) {
                    abortUploadThreads();
                    if (numRetries == 0) {
                        throw new FileTransferException(e.getMessage());
                    } else {
                        disconnect();
                        connect();
                    }
                }
                // look at number of retries and decide whether to reconnect and retry in case
                // of an error
            } while ((numRetries-- > 0) && !successful);
            // restore values
            if (successful) {
                setDir(startDir);
                setLocalDir(startLocalDir);
            }
        } else {
            throw new FileTransferException(
                    WebDavFileTransfer.encodedStrings[1] + numThreads + WebDavFileTransfer.encodedStrings[2]);
        }
    }

    private void startUploadThreads(int numThreads, Vector files, String remoteDir,
                                    File localDir, String prefix, boolean deleteOnError)
            throws FileTransferException, IOException {
        uploadItems.clear();
        uploadItemsByPath.clear();
        int nf = files.size();
        Vector unitFiles = null;
        // create vector buckets for each thread

        int nt = numThreads;
        Vector buckets = new Vector();

        for (int i = 0; i < nt; i++) {
            buckets.add(new Vector());
        }

        int cursor = 0;
        // distribute files to each vector
        for (int i = 0; i < nf; i++) {
            if (cursor >= buckets.size()) {
                cursor = 0;
            }
            unitFiles = (Vector)buckets.get(cursor);
            unitFiles.add(files.get(i));
            buckets.setElementAt(unitFiles, cursor++);
        }

        // initialize the threads
        for (int i = 0; i < buckets.size(); i++) {
            unitFiles = (Vector)buckets.get(i);
            if (unitFiles.size() != 0) {
                WebDavUploadItem remoteTransfer = new WebDavUploadItem( this, prefix,
                                unitFiles, remoteDir, localDir);
                uploadItems.add(remoteTransfer);

                for (int j = 0; j < unitFiles.size(); j++) {
                    uploadItemsByPath.put(unitFiles.get(j).toString(), remoteTransfer);
                }
            }
        }

        // start them
        for (int i = 0; i < uploadItems.size(); i++) {
            ((WebDavUploadItem)uploadItems.get(i)).start();
        }

        // wait until every thread has finished; cancel them when interrupted
        for (int i = 0; i < uploadItems.size(); i++) {
            WebDavUploadItem item = (WebDavUploadItem)uploadItems.get(i);

            if (this.interrupted()) {
                abortUploadThreads();
                break;
            }

            if (item.getConnected()) {
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                }
                i--;
            }
        }
    }

    public void abortUploadThreads() {
        for (int i = 0; i < uploadItems.size(); i++) {
            ((WebDavUploadItem)uploadItems.get(i)).cancelTransfer();
        }
    }

    private class WebDavDownloadItem extends Thread {

        private WebDavFileTransfer transfer = null;
        private java.util.Vector files = null;
        private boolean connected = true;
        private String remoteDir = null;
        private File localDir = null;
        private boolean cancelled = false;

        public WebDavDownloadItem(WebDavFileTransfer transfer, Vector files, String remoteDir,
                                  File localDir) {

            this.files = files;
            this.transfer = new WebDavFileTransfer(transfer.getHostname(), transfer
                            .getUsername(), transfer.getPassword());
            this.transfer.setPort(transfer.getPort());
            this.transfer.setTimeout(transfer.getTimeout());
            this.remoteDir = remoteDir;
            this.localDir = localDir;
            this.transfer.listeners = transfer.listeners;
        }

        public boolean getConnected() {
            return this.connected;
        }


        public void interruptTransfer() {
            try {
                this.transfer.interrupt();
            } catch (Exception ex) {}
        }

        public void cancelTransfer() {
            try {
                this.cancelled = true;
                this.transfer.interrupt();
            } catch (Exception ex) {}
        }

        public void run( ) {
            try {
                transfer.connect();
                connected = true;
                transfer.setBinary();
                Enumeration en = files.elements();
                while (en.hasMoreElements() && !cancelled) {
                    transfer.reset();
                    transfer.setDir(remoteDir);
                    transfer.setLocalDir(localDir);

                    String localFile = (String)en.nextElement();

                    File remoteFile = new File(localFile);

                    String rel = FileTools.getRelativePath(new File(remoteDir), remoteFile);

                    if ((rel != null) && !rel.equals(emptyPath)) {
                        transfer.setDir(rel);
                        File localFile1 = transfer.makeLocalDir(rel);
                        transfer.setLocalDir(localFile1);
                    }
                    try {
                        transfer.download(remoteFile.getName());
                    } catch (FileTransferException ftEx) {
                        if (transfer.interrupted() == false) {
                            throw ftEx;
                        }
                    }
                }
            } catch (Exception ex) {
                // a failure ends this worker
            } finally {
                try {
                    transfer.disconnect();
                } catch (FileTransferException e) { }
                this.connected = false;
            }
        }

    }

    private class WebDavUploadItem extends Thread {
        private WebDavFileTransfer owner = null;
        private WebDavFileTransfer transfer = null;
        private String remoteDir = null;
        private Vector files = null;
        private boolean connected = true;
        private String remoteBaseDir = null;
        private File localBaseFile = null;
        private boolean cancelled = false;


        public WebDavUploadItem(WebDavFileTransfer transfer, String name, Vector files,
                                String remoteDir, File localBaseFile) {

            this.owner = transfer;
            this.transfer = new WebDavFileTransfer(transfer.getHostname(), transfer
                            .getUsername(), transfer.getPassword());
            this.transfer.setPort(transfer.getPort());
            this.transfer.setTimeout(transfer.getTimeout());
            this.remoteDir = name;
            this.files = files;
            this.remoteBaseDir = remoteDir;
            this.localBaseFile = localBaseFile;
            this.transfer.listeners = transfer.listeners;
        }

        public boolean getConnected() {
            return this.connected;
        }


        public void interruptTransfer() {
            try {
                this.transfer.interrupt();
            } catch (Exception ex) {}
        }

        public void cancelTransfer() {
            try {
                this.cancelled = true;
                this.transfer.interrupt();
            } catch (Exception ex) {}
        }


        public void run( ) {
            try {
                transfer.connect();
                transfer.setBinary();
                Enumeration en = files.elements();

                while (en.hasMoreElements() && !cancelled) {

                    transfer.reset();
                    String patname = (String)en.nextElement();
                    File remoteFile = new File(patname);
                    transfer.setDir(remoteBaseDir);

                    // relative to the owning transfer's local directory
                    String rel = FileTools.getRelativePath(localDir, remoteFile);

                    if (StringTools.isValidString(rel)) {
                        if (transfer.addIfAbsent(new Vector(), rel)) {
                            transfer.ensureRemoteDir(rel);
                        } else {
                            transfer.setDir(rel);
                        }
                    }

                    if (remoteFile.isFile()) {
                        try {

                            transfer.upload(remoteDir, remoteFile);
                        } catch (FileTransferException ftEx) {
                            if (transfer.interrupted() == false) {
                                throw ftEx;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // a failure ends this worker
            } finally {
                try {
                    transfer.disconnect();
                } catch (FileTransferException e) { }
                this.connected = false;
            }
        }

    }

    /**
     * Has no effect.
     * @param preserve boolean
     */
    public void setPreserveFileUploadTimestamp(boolean preserve) {

    }

    /**
     * Has no effect.
     * @param preserve boolean
     */
    public void setPreserveFileDownloadTimestamp(boolean preserve) {

    }

    /**
     * Dummy - Has no effect.
     *
     * @param timeZone TimeZone
     */
    public void setTimeZone(TimeZone timeZone) {
    }



    /**
         *
         * @param localFile
         * @param remoteFilename
         * @param offset 0 no offset
         * @throws com.elrorio.filetransfer.FileTransferException
         */
    public void resumeUpload(File localFile, String remoteFilename, long offset) throws FileTransferException {
        long endPos = localFile.length( ) - 1;
        if (offset > endPos) {
            return;
        }
        boolean failed = false;
        long before = System.currentTimeMillis( );

        try {
            currentFile = localFile;
            boolean result = resource.putMethod(getCurrentDir( ) + remoteFilename, localFile, offset, endPos, localFile.length( ));
            if (!result) {
                failed = true;
                throw createException(encodedStrings[10] + remoteFilename);
            }
        } catch (FileTransferException e) {
            failed = true;
            throw e;
        } catch (Exception e) {
            failed = true;
            throw new FileTransferException(e.getMessage( ));
        } finally {
            upload(new FileTransferUploadEvent(this, localFile.getName( ), getDir( ) + remoteFilename,
                    localFile.getAbsolutePath( ), (failed ? -1 : localFile.length( )), System.currentTimeMillis( ) - before));
        }
    }

    /***************************************************************************
         * ProtocolController
         * Custom implementation of HTTPS handling CA verification and SSL/TLS extension
         **************************************************************************/
    public static class ProtocolController implements
                                                                  SecureProtocolSocketFactory {

          private KeyManager[] keyManagers;
          private TrustManager[] trustManagers = null;

          private Protocol originalProtocol;

          public Socket createSocket(Socket socket, String host, int port,
                                     boolean autoClose) throws IOException {
                 return this.createSocketFactory( ).createSocket(socket, host, port, autoClose);
          }

          public Socket createSocket(String host, int port,
                                     InetAddress clientHost, int clientPort) throws IOException {
                 return this.createSocketFactory( ).createSocket(host, port, clientHost, clientPort);
          }

          public Socket createSocket(String host, int port) throws IOException {
                 return this.createSocketFactory( ).createSocket(host, port);
          }

          public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort,
                                     org.apache.commons.httpclient.params.HttpConnectionParams params) throws IOException {
                 return createSocket(host, port, clientHost, clientPort);
          }

          /*
           * Sets Keystore inclusive for client certificates.
           *
           * @param keystore
           *            Keystore for client certificates
           * @param passwd
           *            Keystore password
           * @exception Exception
           *                Thrown when Key and/or Trust Manager could not be initialized
           *                due to unsupported algorithm or cryptographic error
           * @see KeyStore
           */
          public void setKeystore(KeyStore keystore, char[] passwd) throws
                  Exception {
                 if (keystore != null) {
                        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance
                                (KeyManagerFactory.getDefaultAlgorithm( ));

                        keyManagerFactory.init(keystore, passwd);
                        keyManagers = keyManagerFactory.getKeyManagers( );
                 } else {
                        keyManagers = null;
                 }
          }

          /*
           * Sets the Truststore for server verification.
           *
           * @param truststore
           *            Truststore used for server verification. null indicates
           *            No verification
           * @exception Exception
           *                Thrown when Key and/or Trust Manager could not be initialized
           *                due to unsupported algorithm or cryptographic error
           * @see KeyStore
           */
          public void setTruststore(KeyStore truststore) throws Exception {
                 if (truststore != null) {
                        TrustManagerFactory trustManagerFactory =
                                TrustManagerFactory.
                                getInstance(TrustManagerFactory.getDefaultAlgorithm( ));
                        trustManagerFactory.init(truststore);

                        trustManagers = trustManagerFactory.getTrustManagers( );
                 } else {
                        trustManagers =
                             new TrustManager[] { new NullTrustManager( ) };
                 }
          }


          public void onConnect(String hostname) {
              if (hostname.startsWith(protocolStrings[1])) {
                  this.registerProtocol( );
              }
          }

          public void onDisconnect(String hostname) {
              if (hostname.startsWith(protocolStrings[1])
                      && this.originalProtocol != null) {
                  this.restoreProtocol( );
              }
          }


          private void registerProtocol( ) {
              this.originalProtocol =
                      Protocol.getProtocol(protocolStrings[1]);
              Protocol.registerProtocol(protocolStrings[1],
                                        new Protocol(protocolStrings[1],
                      this, 443));
          }

          private void restoreProtocol( ) {
              Protocol.registerProtocol(protocolStrings[1],
                                        this.originalProtocol);
          }

          private SSLSocketFactory createSocketFactory() throws IOException {
                 try {
                        SSLContext sslcontext = SSLContext.getInstance(protocolStrings[0]);

                        sslcontext.init(keyManagers, trustManagers, null);
                        return sslcontext.getSocketFactory( );
                 } catch (Exception e) {
                        throw IOTools.ioException(e);
                 }
          }
               private static final String[] protocolStrings = {
                                  decodeProtocolString(encodeProtocolString("")),
                                  decodeProtocolString(encodeProtocolString(""))
                };

          private static char[] encodeProtocolString(String string) {
              char[] chars = string.toCharArray();
              if (chars.length < 2) chars[0] = (char)(chars[0] ^ 0x46);
              return chars;
          }

          private static String decodeProtocolString(char[] chars) {
              for (int i = 0, length = chars.length; i < length; i++) {
                  chars[i] = (char)(chars[i] ^ ((i%5 == 0) ? 26:((i%5 == 1) ?
                          15:((i%5 == 2) ? 100:((i%5 == 3) ? 82:70)))));
              }
              return new String(chars).intern();
          }
    }

    private static char[] encodeString(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) chars[0] = (char)(chars[0] ^ 0x4B);
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char)(chars[i] ^ ((i%5 == 0) ? 'F':((i%5 == 1) ?
                    'v':((i%5 == 2) ? 'E':((i%5 == 3) ? '2':'K')))));
        }
        return new String(chars).intern();
    }

    private static final String[] encodedStrings = {
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString("")),
                        decodeString(encodeString(""))
                    };

}
