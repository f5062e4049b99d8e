package com.elrorio.inet.sftp;

/** Signals that the server answered a request with an error status or an unexpected packet. */
public class RequestException extends SftpException {

    private final SftpPacket request;
    private final SftpPacket response;

    /**
     * Keeps the request sent and the response got, so callers see which exchange failed.
     */
    public RequestException(String message, SftpPacket request, SftpPacket response) {
        super(message);
        this.request = request;
        this.response = response;
    }

    public SftpPacket getRequest() {
        return request;
    }

    public SftpPacket getResponse() {
        return response;
    }
}
