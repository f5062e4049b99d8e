package com.elrorio.inet.sftp.requests;

import com.elrorio.inet.sftp.packets.SftpFileAttributes;

/** Requests of SFTP protocol version 1, whose attributes use the version 1 to 3 layout. */
public class RequestFactory1 implements RequestFactory {

    public int getVersion() {
        return 1;
    }

    public AttributesRequest createAttributesRequest() {
        return new AttributesRequest();
    }

    public RealPathRequest createRealPathRequest() {
        return new RealPathRequest();
    }

    public SetAttributesRequest createSetAttributesRequest() {
        // Each call gets a fresh attribute set, so settings made on one request never carry into
        // another.
        return new SetAttributesRequest(new SftpFileAttributes());
    }
}
