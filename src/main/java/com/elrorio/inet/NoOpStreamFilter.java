/*
 * StreamTransformer that hands both streams back unchanged, adding no wrapping to input or output.
 */
package com.elrorio.inet;

import java.io.InputStream;
import java.io.OutputStream;

public class NoOpStreamFilter implements StreamTransformer {

    public InputStream wrapInput(InputStream in) {
        return in;
    }

    public OutputStream wrapOutput(OutputStream out) {
        return out;
    }
}
