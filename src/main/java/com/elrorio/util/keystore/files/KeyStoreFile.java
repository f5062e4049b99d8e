/*
 * Loads and saves a whole java.security.KeyStore through a DataSource. Saving stores the key
 * store, with the held password, into a fresh output stream from the source. Loading tries the
 * configured readers in order, each on its own fresh input stream, and returns the first store
 * that reads. The static flag KeyStoreWriter.stopOnFailure, shared by all instances, decides
 * whether a failed reader ends the search.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Arrays;

public class KeyStoreFile implements DataSourceFile<KeyStore> {

    private final DataSource source;
    private final String password;
    /**
     * Readers tried in array order by read. The array is kept as passed and shared with any copy;
     * if no readers are given, read fails at once.
     */
    private final DataReader<KeyStore>[] readers;
    private static final String[] STRINGS = { decodeString(
        stringToChars("")), decodeString(stringToChars("")), decodeString(
        stringToChars("")), decodeString(stringToChars("")) };

    public KeyStoreFile(DataSource source, String password,
                        DataReader<KeyStore>... readers) {
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(password);
        this.password = password;
        this.readers = readers;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(KeyStore value) throws IOException {
        OutputStream out = source.getOutputStream();
        try {
            // The password protects the stored data and is turned into a new char array on each
            // write.
            value.store(out, password.toCharArray());
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            // The stream is closed even when storing fails, so a failed write doesn't leave the
            // output stream open.
            IOTools.close(out);
        }
    }

    public KeyStore read() throws IOException {
        // Try each reader in turn until one succeeds
        for (DataReader<KeyStore> reader : readers) {
            try {
                // restore opens a new input stream for each attempt, so a reader that fails
                // partway doesn't leave the next one starting in the middle of the data.
                return restore(reader);
            } catch (Exception e) {
                // With stopOnFailure set, the first failure ends the loop and the same final
                // IOException is thrown. In both cases the exception from the failing reader is
                // dropped.
                if (KeyStoreWriter.stopOnFailure) {
                    break;
                }
            }
        }
        // Reached when every reader failed, when the loop was stopped early, or when there are no
        // readers.
        throw new IOException(STRINGS[3]);
    }

    public DataSourceFile<KeyStore> copy(DataSource source) {
        // The copy reads and writes another source but keeps the same password and the same
        // readers array.
        return new KeyStoreFile(source, password, readers);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(STRINGS[2]).append(source).append(STRINGS[1]).append(STRINGS[0]).append(
            Arrays.asList(readers));
        builder.append('}');
        return builder.toString();
    }

    private KeyStore restore(DataReader<KeyStore> reader) throws Exception {
        final InputStream in = source.getInputStream();
        try {
            return reader.read(in);
        } finally {
            IOTools.close(in);
        }
    }

    private static char[] stringToChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 93;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        char[] decoded = chars;
        for (int i = 0, length = decoded.length; i < length; ++i) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 5;
                    break;
                case 1:
                    decoded[i] ^= 2;
                    break;
                case 2:
                    decoded[i] ^= 49;
                    break;
                case 3:
                    decoded[i] ^= 43;
                    break;
                case 4:
                    decoded[i] ^= 93;
                    break;
            }
        }
        return new String(decoded).intern();
    }

}
