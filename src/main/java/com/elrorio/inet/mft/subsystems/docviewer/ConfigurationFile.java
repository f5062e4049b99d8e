/*
 * Maps a DocumentViewerConfiguration (host, port, customer id and license key) onto a properties
 * file kept in a subdirectory of the given directory. The wrapped PropertiesFile over a FileSource
 * does all the I/O and answers the access checks. Each call to read records the file's timestamp,
 * and isModified compares the current timestamp against it, so callers can re-read only when the
 * file has changed on disk. Each call to write first reads the current properties, sets the four
 * keys and writes the whole set back.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.PropertiesFile;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class ConfigurationFile implements DataFile<DocumentViewerConfiguration> {

	private static final String PROXY_PORT;
	private static final String FILENAME;
	private static final String PROXY_HOST;
	private static final String CUSTOMER_ID;
	private static final String LICENSE_KEY;
	private static final String[] strings;

	private final File sourceFile;
	private final DataFile<Properties> base;
	/**
	 * Timestamp taken at the last read, 0 until then. File.lastModified also returns 0 for a
	 * missing file, so before any read a missing file reports as unmodified.
	 */
	private long lastModified;

	public ConfigurationFile(File domainsDir) {
		// Resolves to domainsDir/strings[0]/FILENAME and does not check that the file exists.
		this.sourceFile = new File(domainsDir + File.separator + strings[0] + File.separator + FILENAME);
		this.base = new PropertiesFile(new FileSource(sourceFile));
	}

	public boolean writeAllowed() {
		return base.writeAllowed();
	}

	public boolean readAllowed() {
		return base.readAllowed();
	}

	public boolean isModified() {
		// Compares timestamps, not content. A write through this object changes the file's
		// timestamp without updating lastModified, so the next check returns true and forces a
		// re-read.
		return lastModified != sourceFile.lastModified();
	}

	public void write(DocumentViewerConfiguration configuration) throws IOException {
		// Reads first so that the properties written back include every key read, with these four
		// overwritten.
		Properties properties = base.read();
		properties.setProperty(PROXY_HOST, configuration.getHost());
		properties.setProperty(PROXY_PORT, String.valueOf(configuration.getPort()));
		properties.setProperty(CUSTOMER_ID, configuration.getCustomerId());
		properties.setProperty(LICENSE_KEY, configuration.getLicenseKey());
		base.write(properties);
	}

	public DocumentViewerConfiguration read() throws IOException {
		Properties properties = base.read();
		// The timestamp is recorded before parsing. A file whose port is missing or not numeric,
		// which makes Integer.parseInt throw NumberFormatException, still counts as seen until it
		// changes again.
		this.lastModified = sourceFile.lastModified();
		return new DocumentViewerConfiguration(
			properties.getProperty(PROXY_HOST),
			Integer.parseInt(properties.getProperty(PROXY_PORT)),
			properties.getProperty(CUSTOMER_ID),
			properties.getProperty(LICENSE_KEY)
		);
	}

	public String toString() {
		return strings[1] + sourceFile + strings[3] + base + strings[2] + lastModified + '}';
	}

	private static char[] toScrambledChars(String text) {
		char[] chars = text.toCharArray();
		if (2 > chars.length) chars[0] ^= 0x7d;
		return chars;
	}

	private static String unscramble(char[] chars) {
		// Each character is XORed with one of five masks, picked by its index modulo 5, and the
		// result is interned.
		for (int i = 0, n = chars.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				chars[i] = (char)(chars[i] ^ 0x70);
				break;
			case 1:
				chars[i] = (char)(chars[i] ^ 0x5c);
				break;
			case 2:
				chars[i] = (char)(chars[i] ^ 0x1f);
				break;
			case 3:
				chars[i] = (char)(chars[i] ^ 0x1);
				break;
			default:
				chars[i] = (char)(chars[i] ^ 0x7d);
			}
		}
		return new String(chars).intern();
	}

	static {
		int i = -1;
		PROXY_PORT = unscramble(toScrambledChars(""));
		FILENAME = unscramble(toScrambledChars(""));
		PROXY_HOST = unscramble(toScrambledChars(""));
		CUSTOMER_ID = unscramble(toScrambledChars(""));
		LICENSE_KEY = unscramble(toScrambledChars(""));
		String[] sarr = new String[4];
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		strings = sarr;
	}
}
