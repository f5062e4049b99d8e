/*
 * Creates TransactedFileSource instances for paths, all sharing one FileResourceManager built over
 * a base directory and a work directory. The manager is started once at construction and stopped
 * by dispose, so sources should be created only in between.
 */
package com.elrorio.util.io.transaction;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.transaction.file.FileResourceManager;

public class TransactedFileSourceFactory implements DataSourceFactory<String> {

	private FileResourceManager manager;
	private static final String[] strings = {decrypt(toChars("")),
							decrypt(toChars("")),
							decrypt(toChars("")),
							decrypt(toChars(""))};

	public TransactedFileSourceFactory(String basePath, String workPath) throws Exception {
		this(new FileResourceManager(basePath, workPath, false, new JDKLogger(strings[3])));
	}

	private TransactedFileSourceFactory(FileResourceManager manager) throws Exception {
		Assert.notNull(manager);
		this.manager = manager;
		// Starting here means create never hands out a source on a manager that has not been
		// started.
		this.manager.start();
	}

	public DataSource create(String source) throws CreationException {
		return new TransactedFileSource(source, manager);
	}

	public void dispose() {
		try {
			// Waits up to 5000 ms for the manager to stop; a failure is logged as a warning rather
			// than thrown, so shutdown problems do not propagate to the caller.
			manager.stop(0, 5000L);
		} catch (Exception e) {
			Logger.getLogger(strings[1]).log(Level.WARNING, strings[2], e);
		}
	}

	@Override
	public String toString() {
		return strings[0] + manager + (char) 125;
	}

	private static char[] toChars(String s) {
		char[] c = s.toCharArray();
		if (c.length < 2) c[0] ^= (char) 31;
		return c;
	}

	// Decodes an obfuscated string by XOR with a repeating five-value key.
	private static String decrypt(char[] a) {
		for (int i = 0, len = a.length; i < len; i++)
			a[i] ^= (char) (i % 5 == 0 ? 90 : i % 5 == 1 ? 13 : i % 5 == 2 ? 74 : i % 5 == 3 ? 36 : 31);
		return new String(a).intern();
	}

}
