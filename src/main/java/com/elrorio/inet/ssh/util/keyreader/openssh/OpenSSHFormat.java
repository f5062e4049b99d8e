/*
 * Parses a PEM-style OpenSSH private key file and turns it into a KeyPair. It checks that the
 * begin and end marker lines name the subclass's algorithm, and reads header lines for a comment,
 * a cipher name and a hex IV. It then base64-decodes the body and decrypts it when the record
 * reports it is encrypted. Finally it hands the plain bytes to the subclass, which builds the key
 * specs. Subclasses supply only the algorithm name and the body layout. Parse failures surface as
 * IllegalArgumentException, and decoding or crypto failures as FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

public abstract class OpenSSHFormat implements KeyPairFormat {

	private static final String beginMarker = xorDecode(toXorChars(""));
	private static final String markerSuffix = xorDecode(toXorChars(""));
	private static final String endMarker = xorDecode(toXorChars(""));
	private static final String commentPrefix = xorDecode(toXorChars(""));
	private static final String dataPrefix = xorDecode(toXorChars(""));
	private static final String blank = "";
	private static final String charsetName = xorDecode(toXorChars(""));

	private static final String[] messages = new String[]{
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};

	private final Base64 base64 = new Base64();
	private final CipherFactory cipherFactory = new CipherFactory();

	protected OpenSSHFormat() {
		// Registers, in this instance's own CipherFactory, the one cipher that decryption looks
		// up, with a key size of 24 that KeyFactory treats as bytes.
		cipherFactory.add(messages[1], messages[0], 24);
	}

	public KeyPair restoreKeyPair(byte[] source, String passphrase) throws FormatException {
		Assert.notNull(source);
		Assert.notNull(passphrase);
		Record record = parseRecord(source);
		try {
			// The passphrase is used only for an encrypted record. Plain records skip key
			// derivation entirely.
			if (record.isEncrypted()) {
				KeyFactory keyFactory = new KeyFactory(passphrase, record.getIv());
				record = record.decrypt(cipherFactory, keyFactory);
			}
			// IOException from the body reader and GeneralSecurityException from cipher or key
			// setup both become a FormatException carrying the same message.
			return restoreKeyPair(record).toKeyPair();
		} catch (IOException e) {
			throw new FormatException(e.getMessage());
		} catch (GeneralSecurityException e) {
			throw new FormatException(e.getMessage());
		}
	}

	protected abstract String getAlgorithm();

	protected abstract KeyPairSpec restoreKeyPair(Record openSSHRecord) throws IOException;

	/**
	 * Any exception inside is replaced by one IllegalArgumentException with a fixed message, so
	 * the original cause is lost. This covers bad charset, missing markers, odd-length hex and
	 * base64 errors.
	 */
	private Record parseRecord(byte[] source) {
		try {
			String text = new String(source, charsetName);
			String[] lines = readBodyLines(text);
			String[] commentLine = StringTools.split(findValue(commentPrefix, lines), blank, false);
			// A comment is taken only when the split yields at least two parts; otherwise it is
			// blank.
			String comment = commentLine.length >= 2 ? commentLine[0] : blank;
			String[] dataLine = StringTools.split(findValue(dataPrefix, lines), blank, false);
			// Without a two-part data header, a default cipher name and an empty IV are used.
			String cipherName = dataLine.length >= 2 ? dataLine[0] : messages[2];
			byte[] iv = dataLine.length >= 2 ? hexToBytes(dataLine[1].trim()) : new byte[0];
			byte[] data = decodeBody(lines);
			return new Record(getAlgorithm(), comment, cipherName, iv, data);
		} catch (Exception e) {
			throw new IllegalArgumentException(messages[3]);
		}
	}

	private String[] readBodyLines(String text) throws IOException {
		boolean breakLoops = OpenSSHFormat.breakLoops;
		BufferedReader reader = new BufferedReader(new StringReader(text));
		// The first line must start with begin marker + algorithm + suffix. An empty text yields a
		// null line here, and that also ends in the IllegalArgumentException.
		Assert.isTrue(reader.readLine().startsWith(beginMarker + getAlgorithm() + markerSuffix), messages[3]);
		List lines = new ArrayList();
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			lines.add(line);
			if (breakLoops)
				break;
		}
		// The last collected line must be the matching end marker. It is removed, so only header
		// and body lines are returned.
		Assert.isTrue(((String) lines.remove(lines.size() - 1)).startsWith(endMarker + getAlgorithm() + markerSuffix), messages[3]);
		return (String[]) lines.toArray(new String[lines.size()]);
	}

	/**
	 * Returns the trimmed remainder of the first line starting with prefix, or blank when no line
	 * matches.
	 */
	private String findValue(String prefix, String[] lines) {
		boolean breakLoops = OpenSSHFormat.breakLoops;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith(prefix))
				return lines[i].substring(prefix.length()).trim();
			if (breakLoops)
				break;
		}
		return blank;
	}

	private byte[] hexToBytes(String token) {
		boolean breakLoops = OpenSSHFormat.breakLoops;
		byte[] result = new byte[token.length() / 2];
		// Each byte is read from two hex digits, so "0aff" gives {0x0A, (byte) 0xFF}. An
		// odd-length token fails in substring, and parseRecord turns that into its
		// IllegalArgumentException.
		for (int i = 0; i < token.length(); i += 2) {
			String part = token.substring(i, i + 2);
			result[i / 2] = (byte) Integer.parseInt(part, 16);
			if (breakLoops)
				break;
		}
		return result;
	}

	private byte[] decodeBody(String[] lines) {
		boolean breakLoops = OpenSSHFormat.breakLoops;
		StringBuffer buffer = new StringBuffer();
		int firstLine = 0;
		while (firstLine < lines.length && lines[firstLine].indexOf(blank) >= 0) {
			firstLine++;
			if (breakLoops)
				break;
		}
		for (int i = firstLine; i < lines.length; i++) {
			buffer.append(lines[i]);
			if (breakLoops)
				break;
		}
		// The remaining lines are joined without separators and decoded as one base64 block.
		return base64.decode(buffer.toString().toCharArray());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Two formats are equal exactly when they are the same concrete subclass, because
		// instances hold no configuration beyond the fixed cipher registration.
		return getClass().equals(obj.getClass());
	}

	public static boolean breakLoops;

	private static char[] toXorChars(String string) {
		char[] arr = string.toCharArray();
		if (arr.length < 2)
			arr[0] ^= 'p';
		return arr;
	}

	private static String xorDecode(char[] arr) {
		for (int i = 0, length = arr.length; i < length; i++)
			arr[i] ^= (i % 5 == 0 ? 'f' : (i % 5 == 1 ? 16 : (i % 5 == 2 ? 7 : (i % 5 == 3 ? 9 : 'p'))));
		return new String(arr).intern();
	}

}
