package com.elrorio.util.io;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.UnaryProcedure;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Wrapper class for {@link Properties} files.
 * Optional encryption support enables a few properties in a properties file to be encrypted and decrypted transparently.
 *
 * Properties must be of type 'String' to be encrypted/decrypted.
 *
 * @see StringCrypter
 * @see Properties
 */
public class PropertiesFile implements DataFile<Properties> {

    // Fields --------------------------------------------------------------------------------------

    /** The properties file source */
    protected final DataSource source;

    /** A list of property keys whose values need to be encrypted */
    protected final List<String> encryptedKeys;

    /** An object to handle the encryption and decryption of property values */
    protected final StringCrypter crypter;

    private static final String[] strings = {
        xorDecode(toCharArrayXored("")),
        xorDecode(toCharArrayXored("")),
        };

    //------------------------------------------------------------- Constructors --

    public PropertiesFile(final DataSource source, final StringCrypter crypter, final String... encryptedKeys) {
        Assert.notNull(source);
        this.source = source;
        this.encryptedKeys = CollectionTools.list(encryptedKeys);
        this.crypter = crypter;
    }

    public PropertiesFile(final DataSource source) {
        this(source, (StringCrypter)null);
    }

    // Access --------------------------------------------------------------------------------------

    public boolean writeAllowed() { return source.writeAllowed(); }

    public boolean readAllowed() { return source.readAllowed();}

    // Manipulation --------------------------------------------------------------------------------

    public void write(final Properties value)  throws IOException {
        final Properties processed = this.preprocess(value);
        OutputStream os = source.getOutputStream();
        try {
            processed.store(os, "");
        } finally {
            IOTools.close(os);
        }

    }

    public Properties read() throws IOException {
        final Properties properties = new Properties();
        InputStream is = source.getInputStream();
        try {
            properties.load(is);
            return this.postprocess(properties);
        } finally {
            IOTools.close(is);
        }
    }

    public DataSource getSource() { return source; }

    public String toString() {
        return strings[1] + source + strings[0] + encryptedKeys + "";
    }

    // Implementation ------------------------------------------------------------------------------

    /**
     * Hook method for pre-processing the properties prior to
     * being written.
     *
     * @param value source properties
     * @return properties to write to source
     * @throws IOException {@inheritDoc}
     */
    protected Properties preprocess(final Properties value) throws IOException {
        if (crypter == null) return value;

        try {
            final Properties encrypted = (Properties) value.clone();
            final Iterator encryptableKeys =
                    FilterIterator.adapt(value.keySet().iterator(), new Encryptable());
            Algorithms.forEach(encryptableKeys, new Encrypter(encrypted));
            return encrypted;
        } catch (final Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Hook method for post-processing the properties after
     * being read.
     *
     * @param value the properties read from {@link #source}
     * @return the cloned properties with decrypted fields
     * @throws IOException {@inheritDoc}
     */
    protected Properties postprocess(final Properties value) throws IOException {
        if (crypter == null) return value;

        try {
            final Properties decrypted = (Properties) value.clone();
            final Iterator encryptableKeys =
                    FilterIterator.adapt(value.keySet().iterator(), new Encryptable());
            Algorithms.forEach(encryptableKeys, new Decrypter(decrypted));
            return decrypted;
        } catch (final Exception e) {
            throw IOTools.ioException(e);
        }
    }

    // Inner classes -------------------------------------------------------------------------------

    private class Decrypter extends UnaryProcedure<Object> {

        private Decrypter(final Properties properties) {
            this.properties = properties;
        }

        private final Properties properties;

        @Override
        public void evaluate(final Object object) {
            final String key = object.toString();
            String value = properties.getProperty(key);
            value = crypter.decrypt(value);
            properties.setProperty(key, value);
        }
    }

    private class Encrypter extends UnaryProcedure<Object> {

        private Encrypter(final Properties properties) {
            this.properties = properties;
        }

        private final Properties properties;

        @Override
        public void evaluate(final Object object) {
            final String key = object.toString();
            String value = properties.getProperty(key);
            value = crypter.encrypt(value);
            properties.setProperty(key, value);
        }
    }

    private class Encryptable extends UnaryPredicate<Object> {

        @Override
        public boolean evaluate(final Object object) {
            return encryptedKeys.contains(object.toString());
        }
    }

    private static char[] toCharArrayXored(final String s) {
        final char[] c = s.toCharArray();
        if (c.length < 2) {
            c[0] ^= 11;
        }
        return c;
    }

    /** Decodes a string of the string table with a repeating five-value XOR key. */
    private static String xorDecode(final char[] c) {
        for (int i = 0, len = c.length; i < len; ++i) {
            int key;
            switch (i % 5) {
                case 0: key = 23; break;
                case 1: key = 80; break;
                case 2: key = 59; break;
                case 3: key = 23; break;
                default: key = 11; break;
            }
            c[i] = (char) (c[i] ^ key);
        }
        return new String(c).intern();
    }
}
