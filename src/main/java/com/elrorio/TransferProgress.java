/*
 * Immutable progress snapshot for one file: name, absolute path, bytes done and total, plus a mode
 * value passed through from the transfer layer. Non-null paths go through
 * PathUtils.normalizeSlashes on construction, and toString joins the fields between fixed labels.
 */
package com.elrorio;

public class TransferProgress {
	private String filename;
	private String absolutePath;
	private long bytes;
	private long totalBytes;
	/**
	 * Stored as given; FileTransferWorker uses mode 1 to choose which callback value becomes the
	 * filename.
	 */
	private int mode;

	private static final String[] labels = {
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
	};

	public TransferProgress(String filename, String absolutePath, long bytes,
							long totalBytes, int mode) {
		super();
		// Null paths stay null without normalising, and toString then prints them as the text
		// null.
		if (filename != null) {
			this.filename = PathUtils.normalizeSlashes(filename);
		}

		if (absolutePath != null) {
			this.absolutePath = PathUtils.normalizeSlashes(absolutePath);
		}
		this.bytes = bytes;
		this.totalBytes = totalBytes;
		this.mode = mode;
	}

	public String getFilename() {
		return this.filename;
	}

	public String getAbsolutePath() {
		return this.absolutePath;
	}

	@Override
	public String toString() {
		String buffer = labels[0]
				+ this.filename
				+ labels[3]
				+ this.absolutePath
				+ labels[4]
				+ this.bytes
				+ labels[1]
				+ this.totalBytes
				+ labels[2];
		return buffer;
	}

	public long getBytes() {
		return this.bytes;
	}

	public long getTotalBytes() {
		return this.totalBytes;
	}

	public int getMode() {
		return this.mode;
	}

	private static char[] xorChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 114;
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			final int key;
			switch(i % 5) {
				case 0: key = 40; break;
				case 1: key = 17; break;
				case 2: key = 10; break;
				case 3: key = 55; break;
				default: key = 114; break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
