/*
 * Base for ssh.com-style key files. restoreKeyPair(bytes, passphrase) parses the text into a
 * Record and decrypts it when its encryption name is not the no-encryption marker. It then passes
 * the record to the subclass's restoreKeyPair(Record), whose algorithm name must match
 * getAlgorithm(). Parsing checks the header line, removes the footer line, collects the header
 * entries, base64-decodes the body and reads the binary fields in a fixed order. Each instance has
 * its own CipherFactory, filled in the constructor.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SSHComFormat implements KeyPairFormat {

    private final Base64 base64 = new Base64();
    private final CipherFactory cipherFactory = new CipherFactory();

    private static final String header = xorDecode(toXorChars(""));
    private static final String footer = xorDecode(toXorChars(""));
    private static final String blankPrefix = "";
    private static final String blankSuffix = "";
    private static final String charsetName = xorDecode(toXorChars(""));

    public static boolean guard;
    private static final String[] messages = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

	protected SSHComFormat() {
        // The cipher is registered at construction, so it is in the factory before any decrypt
        // call looks it up.
        cipherFactory.add(messages[1], messages[0], 24);
    }

	public KeyPair restoreKeyPair(byte[] bytes, String passphrase) throws FormatException {
        Assert.notNull(bytes);
        Assert.notNull(passphrase);

		// parseRecord turns every parse failure into IllegalArgumentException, so a malformed file
		// reaches the caller unchecked rather than as FormatException.
		Record record = parseRecord(bytes);

        try {
            // The passphrase is used only for encrypted records; for plain records it is ignored.
            if (record.isEncrypted()) {
                KeyFactory keyFactory = new KeyFactory(passphrase);

                record = record.decrypt(cipherFactory, keyFactory);
            }

            // IOException and GeneralSecurityException from the subclass or from toKeyPair are
            // rewrapped as FormatException with the message only.
            return restoreKeyPair(record).toKeyPair();
        } catch (IOException e) {
            throw new FormatException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new FormatException(e.getMessage());
        }
    }

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    protected abstract String getAlgorithm();

    private Record parseRecord(byte[] bytes) {
        boolean guard = SSHComFormat.guard;
        try {
            String[] allLines = readBodyLines(new String(bytes, charsetName));
            Map headers = new HashMap();

            int bodyIndex = parseHeaders(allLines, headers);

            StringBuffer encodedKeyPairData = new StringBuffer();
            for (int i = bodyIndex; i < allLines.length; i++) {
                encodedKeyPairData.append(allLines[i]);

                if(guard) break;
            }

            // Body lines are joined with no separator before base64 decoding.
            byte[] keyPairData = base64.decode(encodedKeyPairData.toString().toCharArray());

            DataReader reader = new DataReader(new ByteArrayInputStream(keyPairData));

            // Two leading ints are read only to move past them to the algorithm name.
            reader.readInt();
            reader.readInt();

            String algorithm = reader.readString();

            // The name is upper-cased and must contain the subclass's algorithm name, so one
            // format refuses another's data; the failure is caught below and rethrown.
            Assert.isTrue(algorithm.toUpperCase().indexOf(getAlgorithm()) != -1, messages[2]);

            String encryptionAlgorithm = reader.readString();
            // This blob stays encrypted until Record.decrypt, and the subclass reads it
            // afterwards.
            byte[] keyData = reader.readStringAsByteArray();

            return new Record(algorithm, encryptionAlgorithm, headers, keyData);
        } catch (Exception e) {
            throw new IllegalArgumentException(messages[2]);
        }
	}

    private String[] readBodyLines(String input) throws IOException {
        boolean guard = SSHComFormat.guard;
        BufferedReader reader = new BufferedReader(new StringReader(input));
        // An empty input makes readLine return null; the resulting exception is caught in
        // parseRecord.
        Assert.isTrue(reader.readLine().startsWith(header), messages[2]);

        List result = new ArrayList();
        String previousLine = null;
        String line = reader.readLine();

        while (line != null) {
            // A continued line is joined with the one before it
            if ((previousLine != null) && previousLine.endsWith(blankSuffix)) {
                result.remove(result.size() - 1);
                line = previousLine + line;
            }

            result.add(line);

            previousLine = line;
            line = reader.readLine();

            if(guard) break;
        }

        // The last collected line must be the footer, and it is removed so it is never
        // base64-decoded.
        Assert.isTrue(((String) result.remove(result.size() - 1)).startsWith(footer), messages[2]);

        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * Returns the index of the first line after the header entries; parseRecord decodes from that
     * index onward.
     */
    private int parseHeaders(String lines[], Map headers) {
        boolean guard = SSHComFormat.guard;
        int i = 0;
        int index = lines[i].indexOf(blankPrefix);
        while ((i < lines.length) && (index >= 0)) {
            headers.put(
                lines[i].substring(0, index).trim(),
                (index < lines[i].length() - 1) ? lines[i].substring(index + 1).trim() : blankPrefix
            );

            i++;
            index = lines[i].indexOf(blankPrefix);

            if(guard) break;
        }

        return i;
    }

    /**
     * Any two instances of the same concrete format class are equal, whatever their state.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        else if (object == null) return false;
        else {
            return (getClass().equals(object.getClass()));
        }
    }
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length < 2) chars[0] ^= '.';
        return chars;
    }
    private static String xorDecode( char[] chars ) {
        for(int i=0,len; (len=chars.length)>i; i++)
            chars[i] ^= (i % 5 == 0) ? 'M' : (i% 5 == 1) ? 'l' :(i% 5 == 2) ? '\u007F' :(i% 5 == 3) ? '3' : '.';
        return new String(chars).intern();
    }
}
