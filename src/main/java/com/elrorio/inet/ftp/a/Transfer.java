package com.elrorio.inet.ftp.a;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A transfer mode of the data connection: how the bytes of a file are sent and received.
 */
public interface Transfer {

    /**
     * @return true when the end of a transfer is marked by closing the data connection.
     */
    boolean closesConnection();

    /**
     * Both directions report their progress to the given listener.
     */
    void upload(InputStream input, OutputStream output, TransferListener listener);

    void download(InputStream input, OutputStream output, TransferListener listener);
}
