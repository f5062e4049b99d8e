/*
 * Gives a FileSource whose streams each run inside their own transaction of a shared
 * FileResourceManager. Opening a stream generates a transaction id, starts the transaction and
 * gets the file's read or write stream from the manager under that id. Reads, writes and flushes
 * are passed to that inner stream. Closing the wrapper closes the inner stream and then prepares
 * and commits the transaction, rolling back if either step fails. An IOException during a transfer
 * rolls the transaction back before being rethrown.
 */
package com.elrorio.util.io.transaction;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.FileSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.transaction.file.FileResourceManager;
import org.apache.commons.transaction.file.ResourceManagerException;

public class TransactedFileSource extends FileSource {

	private final FileResourceManager manager;
	public static int openCount;
	private static final String[] strings = {decrypt(toChars("")),
							decrypt(toChars(""))};

	public TransactedFileSource(File file, FileResourceManager manager) {
		super(file);
		// A null manager is refused here, since every stream opened later starts its transaction
		// through it.
		Assert.notNull(manager);
		this.manager = manager;
	}

	public TransactedFileSource(String path, FileResourceManager manager) {
		this(new File(path), manager);
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Manager failures from starting the transaction or opening the resource are converted to
		// IOException, so callers see only the FileSource contract.
		try {
			return new TransactedInputStream(file, manager);
		} catch (Exception e) {
			throw IOTools.ioException(e);
		}
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		try {
			return new TransactedOutputStream(file, manager);
		} catch (Exception e) {
			throw IOTools.ioException(e);
		}
	}

	@Override
	public String toString() {
		return strings[1] + file + strings[0] +
						manager + "";
	}

	private static char[] toChars(String s) {
		char[] c = s.toCharArray();
		if (c.length < 2) c[0] ^= (char) 108;
		return c;
	}

	// Decodes an obfuscated string by XOR with a repeating five-value key.
	private static String decrypt(char[] a) {
		for (int i = 0, len = a.length; i < len; i++)
			a[i] ^= (char) (i % 5 == 0 ? 34 : i % 5 == 1 ? 41 : i % 5 == 2 ? 86 : i % 5 == 3 ? 75 : 108);
		return new String(a).intern();
	}

	/**
	 * Each instance owns one transaction, identified by id, from construction until close.
	 */
	public static final class TransactedInputStream extends InputStream {

		private final FileResourceManager manager;
		private final String id;
		private final InputStream base;

		public TransactedInputStream(File file, FileResourceManager manager) throws ResourceManagerException {
			int count = TransactedFileSource.openCount;
			this.manager = manager;
			id = this.manager.generatedUniqueTxId();
			this.manager.startTransaction(id);
			base = manager.readResource(id, file.getPath());
			if (count != 0) AbstractEvent.flipped = !AbstractEvent.flipped;
		}

		@Override
		public void close() throws IOException {
			// The inner stream is closed before prepare and commit, so the transaction ends only
			// after the stream on the resource is released. A commit failure is handled by
			// rollback and not rethrown, so close returns normally either way.
			IOTools.close(base);
			try {
				manager.prepareTransaction(id);
				manager.commitTransaction(id);
			} catch (ResourceManagerException e) {
				rollbackTransaction();
			}
		}

		@Override
		public int read() throws IOException {
			try {
				return base.read();
			} catch (IOException e) {
				rollbackTransaction();
				throw e;
			}
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			try {
				return base.read(b, off, len);
			} catch (IOException e) {
				rollbackTransaction();
				throw e;
			}
		}

		/**
		 * Failures of the rollback itself are discarded, so the original IOException, if any, is
		 * the one the caller sees.
		 */
		private void rollbackTransaction() {
			try {
				manager.rollbackTransaction(id);
			} catch (Exception ignore) {
			}
		}

	}

	public static final class TransactedOutputStream extends OutputStream {

		private final FileResourceManager manager;
		private final String id;
		private final OutputStream base;

		public TransactedOutputStream(File file, FileResourceManager manager) throws ResourceManagerException {
			int count = TransactedFileSource.openCount;
			this.manager = manager;
			id = this.manager.generatedUniqueTxId();
			this.manager.startTransaction(id);
			base = manager.writeResource(id, file.getPath());
			if (AbstractEvent.flipped) {
				count++;
				TransactedFileSource.openCount = count;
			}
		}

		@Override
		public void close() throws IOException {
			// Same order as the input side: release the write stream first, then prepare and
			// commit, so bytes written through it are complete before the commit.
			IOTools.close(base);
			try {
				manager.prepareTransaction(id);
				manager.commitTransaction(id);
			} catch (ResourceManagerException e) {
				rollbackTransaction();
			}
		}

		@Override
		public void flush() throws IOException {
			try {
				base.flush();
			} catch (IOException e) {
				rollbackTransaction();
				throw e;
			}
		}

		@Override
		public void write(int b) throws IOException {
			try {
				base.write(b);
			} catch (IOException e) {
				rollbackTransaction();
				throw e;
			}
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			try {
				base.write(b, off, len);
			} catch (IOException e) {
				rollbackTransaction();
				throw e;
			}
		}

		private void rollbackTransaction() {
			try {
				manager.rollbackTransaction(id);
			} catch (Exception ignore) {
			}
		}

	}

}
