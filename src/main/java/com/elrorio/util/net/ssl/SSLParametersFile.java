/*
 * Stores SSLParameters as properties through a PropertiesFile built on the given DataSource. write
 * puts provider and algorithm under fixed keys, and keystore provider only when it is non-null.
 * read rebuilds an SSLParameters and falls back to the SSLParameters static defaults for any
 * absent key. readAllowed and writeAllowed report what the PropertiesFile reports, which is why
 * SSLContextTools checks readAllowed before it calls read.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

/**
 * File with SSLParameters. Uses PropertiesFile as base storage format.
 */
public class SSLParametersFile implements DataFile<SSLParameters> {

    /**
     * Both read and write use these keys, so a value that write stores is found again by read.
     */
    private static final String PROVIDER = decryptString(prepareChars(""));
    private static final String ALGORITHM = decryptString(prepareChars(""));
    private static final String KEYSTORE_PROVIDER = decryptString(prepareChars(""));

    private static final String LABEL_PREFIX = decryptString(prepareChars(""));

    private final DataFile<Properties> base;

    /**
     * Creates new instance of the data file with given source
     *
     * @param source given source
     */
    public SSLParametersFile(DataSource source) {
        this.base = new PropertiesFile(source);
    }

    @Override
    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    @Override
    public boolean readAllowed() {
        return base.readAllowed();
    }

    @Override
    public void write(SSLParameters data) throws IOException {
        Properties properties = new Properties();
        properties.setProperty(PROVIDER, data.provider);
        properties.setProperty(ALGORITHM, data.algorithm);
        // Properties rejects null values; a missing entry reads back as null
        if (data.keystoreProvider != null) {
            properties.setProperty(KEYSTORE_PROVIDER, data.keystoreProvider);
        }
        base.write(properties);
    }

    @Override
    public SSLParameters read() throws IOException {
        Properties properties = base.read();
        // Defaults are taken from the SSLParameters public static fields at each call, so changing
        // them changes what a file without those keys yields. Algorithm and provider are trimmed,
        // and the keystore provider is not, so it can stay null. A blank algorithm or provider
        // fails the SSLParameters constructor check.
        return new SSLParameters(
                properties.getProperty(ALGORITHM, SSLParameters.DEFAULT_ALGORITHM).trim(),
                properties.getProperty(PROVIDER, SSLParameters.DEFAULT_PROVIDER).trim(),
                properties.getProperty(KEYSTORE_PROVIDER, SSLParameters.DEFAULT_KEYSTORE_PROVIDER)
        );
    }

    @Override
    public String toString() {
        // Wraps the toString of the PropertiesFile after a fixed prefix and a closing brace.
        return LABEL_PREFIX + base + '}';
    }
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 95;
        }
        return chars;
    }
    // Decodes the XOR-masked string constants.
    private static String decryptString(char[] chars) {
        // The XOR key is chosen by index mod 5; for example, index 6 gives 6 % 5 = 1 and key 103.
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: chars[i] ^= 13; break;
                case 1: chars[i] ^= 103; break;
                case 2: chars[i] ^= 13; break;
                case 3: chars[i] ^= 116; break;
                default: chars[i] ^= 95;
            }
        }
        return new String(chars).intern();
    }
}
