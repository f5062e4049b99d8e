package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * StreamWrapper implementations are used to wrap input and output streams and
 * perform additional operations upon the transferred data.
 */
public interface StreamWrapper
{
	public InputStream wrapInputStream(InputStream in) throws IOException;
	public InputStream unwrapInputStream(InputStream in) throws IOException;
	public OutputStream wrapOutputStream(OutputStream out) throws IOException;
	public OutputStream unwrapOutputStream(OutputStream out) throws IOException;
}
