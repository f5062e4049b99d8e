package com.elrorio.inet.ftp;

/**
 * Sends commands over a client's control connection and reads the replies.
 */
public interface ClientProtocolInterpreter {

    void sendCommand(String command) throws FtpException;

    /**
     * Reads the next reply from the control connection; failures surface as FtpException.
     */
    String receiveReply() throws FtpException;
}
