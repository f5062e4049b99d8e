package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;

/**
 * Computes the CRC-32 checksum of a stream, as compared with a server's XCRC answer.
 */
public class CRCComputer {

    /**
     * The size is passed on to StreamChecksums as it is.
     */
    public long compute(InputStream in, long size) throws IOException {
        return StreamChecksums.computeChecksum(in, size);
    }
}
