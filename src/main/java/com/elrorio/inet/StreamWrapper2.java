package com.elrorio.inet;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Data transfer protection that leaves the streams as they are, until a key exchange sets another.
 */
public class StreamWrapper2 implements StreamWrapper {

    /**
     * Every method returns the stream it is given, so data passes unchanged.
     */
    public InputStream wrapInputStream(InputStream in) {
        return in;
    }

    public InputStream unwrapInputStream(InputStream in) {
        return in;
    }

    public OutputStream wrapOutputStream(OutputStream out) {
        return out;
    }

    public OutputStream unwrapOutputStream(OutputStream out) {
        return out;
    }
}
