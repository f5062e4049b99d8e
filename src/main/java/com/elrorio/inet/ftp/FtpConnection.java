package com.elrorio.inet.ftp;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A control or data connection of an FTP client.
 */
public interface FtpConnection {

    /**
     * Connects to the given host directly.
     */
    void openOutgoing(String host, int port, int timeout, int linger, boolean keepAlive) throws FtpException;

    /**
     * Connects to the given host through a proxy.
     */
    void openOutgoing(String host, int port, int timeout, boolean keepAlive, int linger, String proxyHost,
                      int proxyPort, String proxyUsername, String proxyPassword, String proxyType)
            throws FtpException;

    /**
     * Listens on a free local port in the given range (0 for any) for an active mode data connection.
     */
    void prepareIncoming(int portStart, int portEnd, int timeout) throws FtpException;

    /**
     * Accepts the connection the server opens to the port prepared by {@link #prepareIncoming}.
     */
    void openIncoming(int timeout, int linger) throws FtpException;

    boolean isOpen();

    void close();

    /**
     * Failures to get either stream are reported as FtpException, not IOException.
     */
    InputStream getInputStream() throws FtpException;

    OutputStream getOutputStream() throws FtpException;

    /**
     * Turns deflate compression (MODE Z) of the streams on or off.
     */
    void setCompression(boolean compression);

    /**
     * The buffer sizes apply to this connection only; each connection is set on its own.
     */
    void setSendBufferSize(int size);

    void setReceiveBufferSize(int size);
}
