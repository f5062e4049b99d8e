/*
 * Stream transformer that wraps input in a DeflaterInputStream and output in an
 * InflaterOutputStream. Each call creates a new wrapper around the given stream.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DeflaterInputStream;
import com.elrorio.util.io.InflaterOutputStream;

import java.io.InputStream;
import java.io.OutputStream;

public class DeflateCompression implements StreamTransformer {

    public InputStream wrapInput(InputStream in) {
        return new DeflaterInputStream(in);
    }

    public OutputStream wrapOutput(OutputStream out) {
        return new InflaterOutputStream(out);
    }
}
