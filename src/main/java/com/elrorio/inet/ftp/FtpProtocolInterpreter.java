/*
 * Adapts an FtpBaseImplementation to ClientProtocolInterpreter by forwarding each call to it.
 */
package com.elrorio.inet.ftp;

/**
 * Runs client requests over the control connection of an {@link FtpBaseImplementation}.
 */
public class FtpProtocolInterpreter implements ClientProtocolInterpreter {

    private final FtpBaseImplementation implementation;

    public FtpProtocolInterpreter(FtpBaseImplementation implementation) {
        this.implementation = implementation;
    }

    public void sendCommand(String command) throws FtpException {
        implementation.sendCommand(command);
    }

    /**
     * Reads a reply off the connection first, then returns the response text the implementation
     * holds.
     */
    public String receiveReply() throws FtpException {
        implementation.readResponse();
        return implementation.getResponse();
    }
}
