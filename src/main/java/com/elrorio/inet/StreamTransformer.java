/*
 * Contract for wrapping an input stream and an output stream in transformed streams, with failures
 * reported as NestedIOException.
 */
package com.elrorio.inet;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamTransformer
{
    InputStream wrapInput(InputStream input) throws NestedIOException;

    OutputStream wrapOutput(OutputStream output) throws NestedIOException;
}
