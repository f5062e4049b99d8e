package com.elrorio.inet.ssh;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes SSH data types (RFC 4251, section 5) to a stream. */
public class SshWriter extends DataOutputStream {

    public static boolean debug;

    public SshWriter(OutputStream out) {
        super(out);
    }

    /**
     * The value must lie in 0 to 4294967295; the cast keeps the low 32 bits, so 4294967295 is
     * written as ff ff ff ff.
     */
    public void writeUint32(long value) throws IOException {
        writeInt((int) value);
    }
}
