/*
 * Runs an SSL layer over another SyncRawConnection. The base is adapted to streams and handed to
 * an SslLayer, whose input and output streams carry every read, write and flush. Creation time,
 * addresses, attributes and closed state come straight from the base, so they describe the
 * underlying transport. Any exception from the SSL streams is rethrown as ConnectionException.
 * close shuts the SSL streams and then closes the base, while shutdown alone leaves the base open.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.TransportAddress;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.net.ssl.SSLEngine;

/**
 * Wraps a SSL layer around the given {@link SyncRawConnection}.
 */
public class SslSyncRawConnection implements SyncRawConnection
{
	/**
	 * The layer reads and writes through this connection, and every accessor delegates to it, so
	 * its state is shared by both paths.
	 */
	private final SyncRawConnection base;
	private final SslLayer sslLayer;
	private final InputStream sslIn;
	private final OutputStream sslOut;
	private static final String[] strings = new String[] {define(encodeChars("")),define(encodeChars("")),define(encodeChars("")),define(encodeChars(""))};

	public SslSyncRawConnection(SyncRawConnection base, SSLEngine engine) {
		Assert.notNull(base);
		this.base = base;
		// Both stream adapters wrap the same base, so the encrypted bytes the layer produces and
		// consumes travel through the base's own read and write.
		sslLayer = new SslLayer(engine, new ConnectionInputStream(this.base), new ConnectionOutputStream(this.base));
		// Fetched once and reused for each call, so all traffic passes through the one layer and
		// its buffered state.
		sslIn = sslLayer.getInputStream();
		sslOut = sslLayer.getOutputStream();
	}

	public long getCreationTime()
	{
		return base.getCreationTime();
	}

	public TransportAddress getLocalAddress()
	{
		return base.getLocalAddress();
	}

	public TransportAddress getRemoteAddress()
	{
		return base.getRemoteAddress();
	}

	public <T> T getAttribute(final Object key)
	{
		return base.getAttribute(key);
	}

	public <T> void setAttribute(Object key, T value)
	{
		base.setAttribute(key, value);
	}

	public <T> T removeAttribute(final Object key)
	{
		return base.removeAttribute(key);
	}

	public Iterator getAttributesIterator()
	{
		return base.getAttributesIterator();
	}

	/**
	 * Reflects only the base; after shutdown without close this can still report an open
	 * connection.
	 */
	public boolean isClosed()
	{
		return base.isClosed();
	}

	public void close()
	{
		// The SSL streams are closed while the base is still open, and the base is closed after
		// them.
		shutdown();
		base.close();
	}

	public int read() throws ConnectionException
	{
		try
		{
			// Returns whatever the layer's input stream yields for one byte. Any exception,
			// checked or not, is wrapped in ConnectionException.
			return sslIn.read();
		}
		catch (Exception ex)
		{
			throw new ConnectionException(ex);
		}
	}

	public int read(byte dst[], int offset, int length) throws ConnectionException
	{
		try
		{
			return sslIn.read(dst, offset, length);
		}
		catch (Exception ex)
		{
			throw new ConnectionException(ex);
		}
	}

	public void write(byte b) throws ConnectionException
	{
		try
		{
			sslOut.write(b);
		}
		catch (Exception ex)
		{
			throw new ConnectionException(ex);
		}
	}

	public void write(byte src[], int offset, int length) throws ConnectionException
	{
		try
		{
			sslOut.write(src, offset, length);
		}
		catch (Exception ex)
		{
			throw new ConnectionException(ex);
		}
	}

	public void flush() throws ConnectionException
	{
		try
		{
			// Output written to the layer may be held until flushed, so callers flush to push it
			// through to the base.
			sslOut.flush();
		}
		catch (Exception ex)
		{
			throw new ConnectionException(ex);
		}
	}

	/**
	 * Closes only the SSL streams, so the base stays usable through getBase.
	 */
	public void shutdown() {
		IOTools.close(sslIn);
		IOTools.close(sslOut);
	}

	/**
	 * Bytes written directly to the returned connection bypass the SSL layer.
	 */
	public
	SyncRawConnection getBase() {
		return base;
	}
	@Override
	public String toString()
	{
		// Combines the base, the layer and both streams with separators taken from the static
		// string table.
		return strings[1] + base + strings[0] + sslLayer + strings[2] + sslIn + strings[3] + sslOut + '}';
	}

	private static char[] encodeChars(String s) {
		char[] target = s.toCharArray();
		if (target.length < 2) {
			target[0] ^= 0x4e;
		}
		return target;
	}

	// Decodes the obfuscated string table with a rotating XOR key.
	private static String define(char[] target) {
		// The same five-key rotation by index modulo 5; index 5 wraps back to the first case.
		for (int i = 0; i < target.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 49;
					break;
				case 1:
					key = 115;
					break;
				case 2:
					key = 109;
					break;
				case 3:
					key = 25;
					break;
				default:
					key = 78;
					break;
			}
			target[i] = (char) (target[i] ^ key);
		}
		return new String(target).intern();
	}
}
