package com.elrorio.inet.ssh;

import java.io.DataInputStream;
import java.io.InputStream;

/** Reads SSH data types (RFC 4251, section 5) from a stream. */
public class SshReader extends DataInputStream {

    /**
     * All reads come from DataInputStream, which is big-endian, as SSH data is.
     */
    public SshReader(InputStream in) {
        super(in);
    }
}
