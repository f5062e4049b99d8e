package com.elrorio.inet.sftp.requests;

/** Creates the requests of one SFTP protocol version. */
public interface RequestFactory {

    /**
     * SftpRequestFactory picks the factory with the highest version not above the negotiated one.
     */
    int getVersion();

    AttributesRequest createAttributesRequest();

    RealPathRequest createRealPathRequest();

    SetAttributesRequest createSetAttributesRequest();
}
