/*
 * Supplies the version 4 requests. Only the set-attributes request differs from the lower
 * versions: it is built on an SftpFileAttributes2, which SetAttributesRequest takes in place of an
 * SftpFileAttributes.
 */
package com.elrorio.inet.sftp.requests;

import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;

/** Requests of SFTP protocol version 4, whose attributes use the version 4 layout. */
public class RequestFactory4 implements RequestFactory {

    public int getVersion() {
        return 4;
    }

    public AttributesRequest createAttributesRequest() {
        return new AttributesRequest();
    }

    public RealPathRequest createRealPathRequest() {
        return new RealPathRequest();
    }

    public SetAttributesRequest createSetAttributesRequest() {
        return new SetAttributesRequest(new SftpFileAttributes2());
    }
}
