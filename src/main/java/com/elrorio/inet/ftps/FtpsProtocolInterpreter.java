/*
 * Adapts an FtpsClient to the client protocol interpreter interface. Commands go straight to the
 * client, and a reply is read from the client and returned in its string form.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.ClientProtocolInterpreter;
import com.elrorio.inet.ftp.FtpException;

/**
 * Runs client requests over the control connection of an {@link FtpsClient}.
 */
public class FtpsProtocolInterpreter implements ClientProtocolInterpreter {

    private final FtpsClient client;

    public FtpsProtocolInterpreter(FtpsClient client) {
        this.client = client;
    }

    public void sendCommand(String command) throws FtpException {
        client.sendCommand(command);
    }

    public String receiveReply() throws FtpException {
        return client.readResponse().toString();
    }
}
