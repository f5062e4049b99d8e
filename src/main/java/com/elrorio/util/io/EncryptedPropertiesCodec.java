/*
 * Extends the base properties codec so that the values of chosen keys are encrypted on write and
 * decrypted on read with a StringCrypter. read lets the superclass parse the stream and then runs
 * postprocess on the result; write runs preprocess on its input before the superclass serializes
 * it. Both steps clone the Properties, walk the keys of the original that pass the Encryptable
 * predicate, and rewrite those values in the clone through Encrypter or Decrypter. With a null
 * crypter, properties pass through untouched in both directions.
 */
package com.elrorio.util.io;

import com.elrorio.util.IOTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.UnaryProcedure;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class EncryptedPropertiesCodec extends PropertiesCodec {

    private final StringCrypter crypter;
    /**
     * Decides which keys are transformed; a key not in the list keeps its value as stored.
     */
    private final Encryptable encryptedKeys;

    public EncryptedPropertiesCodec(StringCrypter crypter, List<String> encryptedKeys) {
        this.crypter = crypter;
        this.encryptedKeys = new Encryptable(encryptedKeys);
    }

    public EncryptedPropertiesCodec(StringCrypter crypter, String... encryptedKeys) {
        this(crypter, Arrays.asList(encryptedKeys));
    }

    public EncryptedPropertiesCodec() {
        // Only the varargs constructor takes one argument, so this gives a null crypter and an
        // empty key list, and read and write then change nothing.
        this(null);
    }

    public Properties read(InputStream src) throws IOException {
        return postprocess(super.read(src));
    }

    public void write(Properties src, OutputStream dst) throws IOException {
        super.write(preprocess(src), dst);
    }

    private Properties preprocess(Properties src) throws IOException {
        Properties result = src;
        if (crypter != null) {
            try {
                // The clone is modified in place of the input, so the caller's Properties keeps
                // its plain values after write.
                result = (Properties)src.clone();
                // The keys come from src while the values are set on result, so changing values
                // never disturbs the iterator being walked.
                Algorithms.forEach(FilterIterator.adapt(src.keySet().iterator(), encryptedKeys), new Encrypter(crypter, result));
            } catch (Exception e) {
                // Any failure, including one from the crypter, is converted by IOTools.ioException
                // into the exception thrown here, so callers only have to handle the declared
                // IOException.
                throw IOTools.ioException(e);
            }
        }
        return result;
    }

    private Properties postprocess(Properties src) throws IOException {
        Properties result = src;
        if (crypter != null) {
            try {
                result = (Properties)src.clone();
                Algorithms.forEach(FilterIterator.adapt(src.keySet().iterator(), encryptedKeys), new Decrypter(crypter, result));
            } catch (Exception e) {
                throw IOTools.ioException(e);
            }
        }
        return result;
    }

    public static class Decrypter extends UnaryProcedure<Object> {

        private final StringCrypter crypter;
        private final Properties properties;

        public Decrypter(StringCrypter crypter, Properties properties) {
            this.crypter = crypter;
            this.properties = properties;
        }

        /**
         * Keys arrive as Object from the key set, so toString gives the String form that
         * getProperty and setProperty need; the decrypted value replaces the stored one under the
         * same key.
         */
        public void evaluate(Object key) {
            String keyStr = key.toString();
            properties.setProperty(keyStr, crypter.decrypt(properties.getProperty(keyStr)));
        }
    }

    public static class Encrypter extends UnaryProcedure<Object> {

        private final StringCrypter crypter;
        private final Properties properties;

        public Encrypter(StringCrypter crypter, Properties properties) {
            this.crypter = crypter;
            this.properties = properties;
        }

        public void evaluate(Object key) {
            String keyStr = key.toString();
            properties.setProperty(keyStr, crypter.encrypt(properties.getProperty(keyStr)));
        }
    }

    /**
     * Matches a key when its string form is in the list given at construction; the list is held by
     * reference, so later changes to it change which keys match.
     */
    public static class Encryptable extends UnaryPredicate<Object> {

        private final List<String> encryptedKeys;
        private static final String encodedText = xorDecode(toXorChars(""));

        public Encryptable(List<String> encryptedKeys) {
            this.encryptedKeys = encryptedKeys;
        }

        public boolean evaluate(Object object) {
            // List.contains compares with equals, so a key matches only when it is exactly equal,
            // case included.
            return encryptedKeys.contains(object.toString());
        }

        public String toString() {
            return encodedText + encryptedKeys + '}';
        }
        
        private static char[] toXorChars(String text) {
    		char[] chars = text.toCharArray();
    		if (chars.length < 2) chars[0] = (char) (chars[0] ^ 'a');
    		return chars;
    	}
    	
    	/**
    	 * Rewrites the given array in place, XOR-ing each char with one of five fixed chars chosen
    	 * by its index modulo 5, and returns the interned String of the result.
    	 */
    	private static String xorDecode(char[] text) {
    		char[] chars = text;
    		int modified, length = chars.length;
    		for (int i = 0; length > i; i++) {
    			switch (i % 5) {
    			case 0:
    				modified = text[i] ^ '\u0019';
    				break;
    			case 1:
    				modified = text[i] ^ '^';
    				break;
    			case 2:
    				modified = text[i] ^ ')';
    				break;
    			case 3:
    				modified = text[i] ^ '*';
    				break;
    			default:
    				modified = text[i] ^ 'a';
    				break;
    			}
    			text[i] = (char) modified;
    		}
    		return new String(text).intern();
    	}

    }

}
