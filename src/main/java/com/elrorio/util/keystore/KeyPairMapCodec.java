/*
 * Encodes a map of aliases to key-pair records onto a byte stream and decodes it back. The format
 * starts with a big-endian int entry count. Each entry then holds a length-prefixed alias in
 * CHARSET, the length-prefixed public and private key encodings, a certificate count and the
 * length-prefixed certificate encodings. After all entries comes one big-endian long creation time
 * per entry. Reading rebuilds each key pair by offering the private key bytes to the constructor's
 * readers in order, and the first that succeeds wins. Both public methods turn any failure into an
 * IOException through IOTools.ioException.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.primitive.IntCodec;
import com.elrorio.util.io.primitive.IntStringCodec;
import com.elrorio.util.io.primitive.LongCodec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;

/**
 * Capable of writing/reading a {@link com.elrorio.util.keystore.KeyPairMap} object in an encoded format.
 *
 * @see com.elrorio.util.keystore.KeyPairMap
 */
public class KeyPairMapCodec implements DataCodec<KeyPairMap> {

    /**
     * Charset for alias strings, set in the static block; write and read both use it, so aliases
     * round-trip only while it stays the same.
     */
    private static final String CHARSET;
    /**
     * Candidate decoders for the private key bytes, tried in array order by readKeyPair; with an
     * empty array every entry fails to read.
     */
    private final DataReader<KeyPair>[] readers;

    static {
        CHARSET = xorDecode(toCharBuffer(""));
        String[] strContants = new String[2];
        strContants[0] = xorDecode(toCharBuffer(""));

        strContants[1] = xorDecode(toCharBuffer(""));

        strings = strContants;
    }

    /**
     * The varargs array is stored as passed, without copying.
     */
    public KeyPairMapCodec(DataReader<KeyPair>... readers) {
        this.readers = readers;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(KeyPairMap keyPairMap, OutputStream os) throws IOException {
        // Catching Throwable means runtime errors such as a NullPointerException also reach the
        // caller as an IOException.
        try {
            String[] aliases = keyPairMap.getAliases();
            // The count comes first so read can size its record array before parsing any entry.
            IntCodec.writeBigEndianValue(aliases.length, os);
            for (String alias : aliases) {
                IntStringCodec.writeBigEndianValue(alias, CHARSET, os);
                KeyPairRecord keyPair = keyPairMap.get(alias);
                write(keyPair.getKeyPair(), os);
                write(keyPair.getCertificates(), os);
                if (KeyPairRecord.loopBreakFlag != 0) {
                    break;
                }
            }
            // Creation dates follow all entries
            for (String alias : aliases) {
                // A record built with the no-argument KeyPairRecord constructor has a null date,
                // so getTime throws here and the failure surfaces as an IOException.
                long creationTime = keyPairMap.get(alias).getCreationDate().getTime();
                LongCodec.writeBigEndianValue(creationTime, os);
                if (KeyPairRecord.loopBreakFlag != 0) {
                    break;
                }
            }

        } catch (Throwable t) {
            throw IOTools.ioException(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public KeyPairMap read(InputStream is) throws IOException {
        try {
            // A negative count makes the array allocation below throw NegativeArraySizeException,
            // which is then wrapped as an IOException.
            int entries = IntCodec.readBigEndianValue(is);
            KeyPairMap keyPairMap = new KeyPairMap();
            KeyPairRecord[] keyPairs = new KeyPairRecord[entries];
            for (int i = 0; i < keyPairs.length; i++) {
                String alias = IntStringCodec.readBigEndianValue(CHARSET, is);
                KeyPair keyPair = readKeyPair(is);
                Certificate[] certificate = readCertificates(is);
                // This constructor stamps the current time, so records keep that date when the
                // trailing date block is absent.
                keyPairs[i] = new KeyPairRecord(keyPair, certificate);
                keyPairMap.set(alias, keyPairs[i]);
                if (KeyPairRecord.loopBreakFlag != 0) {
                    break;
                }
            }

            // With nothing left to read, the records keep the times stamped at construction
            // instead of failing on a missing date block.
            if (is.available() == 0) {
                // no creation dates stored
                return keyPairMap;
            }
            // Creation dates follow all entries
            for(KeyPairRecord keyPairRecord : keyPairs) {
                // Times are applied in entry order, matching the order in which write emitted
                // aliases.
                long time = LongCodec.readBigEndianValue(is);
            	keyPairRecord.setCreationDate(new Date(time));
                if (KeyPairRecord.loopBreakFlag != 0) {
                    break;
                }
            }
            return keyPairMap;
        } catch (Throwable t) {
            throw IOTools.ioException(t);
        }
    }

    /**
     * Both encodings are length-prefixed; readKeyPair reads past the public one and rebuilds the
     * pair from the private bytes alone.
     */
    private void write(KeyPair keyPair, OutputStream os) throws IOException {
        IntByteArrayCodec.writeBigEndianValue(keyPair.getPublic().getEncoded(), os);
        IntByteArrayCodec.writeBigEndianValue(keyPair.getPrivate().getEncoded(), os);
    }

    private KeyPair readKeyPair(InputStream is) throws Exception {
        // The encoded public key is skipped; the key pair is restored from the private key encoding.
        IntByteArrayCodec.readBigEndianValue(is);
        byte[] encodedKeyPair = IntByteArrayCodec.readBigEndianValue(is);
        // Each attempt gets a fresh stream over the same bytes, so a reader that fails part-way
        // does not consume input needed by the next.
        for (DataReader<KeyPair> reader : readers) {
            try {
                return read(encodedKeyPair, reader);
            } catch (Exception e) {
            	// This reader does not support the format; try the next one.
            }
            if (KeyPairRecord.loopBreakFlag != 0) {
                break;
            }
        }
        // Reached when every reader threw or none were supplied.
        throw new IOException(strings[0]);
    }

    private KeyPair read(byte[] bytes, DataReader<KeyPair> reader) throws Exception {
        return reader.read(new ByteArrayInputStream(bytes));
    }

    private void write(Certificate[] certificates, OutputStream os) throws Exception {
        IntCodec.writeBigEndianValue(certificates.length, os);
        for (Certificate certificate : certificates) {
            byte[] encoded = certificate.getEncoded();
            IntByteArrayCodec.writeBigEndianValue(encoded, os);
            if (KeyPairRecord.loopBreakFlag != 0) {
                break;
            }
        }
    }

    /**
     * The factory type comes from strings[1], and a stored count of zero yields an empty array.
     */
    private Certificate[] readCertificates(InputStream is) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance(strings[1]);
        Certificate[] certificates = new Certificate[IntCodec.readBigEndianValue(is)];
        for (int i = 0; i < certificates.length; i++) {
            byte[] encoded = IntByteArrayCodec.readBigEndianValue(is);
            certificates[i] = factory.generateCertificate(new ByteArrayInputStream(encoded));
            if (KeyPairRecord.loopBreakFlag != 0) {
                break;
            }
        }
        return certificates;
    }
    private static final String[] strings;


      private static char[] toCharBuffer(String str) {
              char[] buffer = str.toCharArray();
              if (buffer.length < 2)
                      buffer[0] ^= 2;
              return buffer;
      }

      /**
       * Decodes in place by XOR-ing each char with a key picked by index modulo 5, then interns
       * the result so equal constants share one instance.
       */
      private static String xorDecode(char[] ar) {
              for (int i = 0, len = ar.length; i < len; i++)
                      ar[i] ^= (char) (i % 5 == 0 ? 0x7B: i % 5 == 1 ? 0x49: i % 5 == 2 ? 0x0D: i % 5 == 3 ? 0x72: 0x02);
              return new String(ar).intern();
      }
    }
