/*
 * Serializes a KeyPairMap to a byte stream and rebuilds one from it, using the nested assemblers
 * for keys, certificates and creation dates. The stream holds a big-endian entry count, then for
 * each entry the alias, the public and private key encodings and the certificate list. After all
 * entries comes a trailer of one creation time per entry, in the same order. read mirrors write
 * step by step and keeps the records in an array so trailer dates can be matched to entries by
 * position. Any Throwable on either side is passed to IOTools.ioException and the result is
 * thrown.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.primitive.IntCodec;
import com.elrorio.util.io.primitive.IntStringCodec;
import com.elrorio.util.io.primitive.LongCodec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

public class KeyPairMapAssembler {

    /**
     * Passed to IntStringCodec for every alias on both write and read, so both sides must use the
     * same value for aliases to come back intact.
     */
    private static final String entryKey =
                decrypt(toCharsKeyed(""));

    private KeyPairMapAssembler() {}

    public static void write(KeyPairMap map, OutputStream output)
                            throws IOException {
        int loopBreakFlag = KeyPairRecord.loopBreakFlag;
        try {
            // Aliases come out in the map's iteration order; DateAssembler.write calls getAliases
            // again, so the date trailer follows the same order as long as the map is unchanged
            // between the two calls.
            String[] aliases = map.getAliases();
            IntCodec.writeBigEndianValue(aliases.length, output);

            // For a map with one alias holding one certificate the stream is: count 1, the alias,
            // the public key block, the private key block, certificate count 1, the certificate
            // block, then one long creation time.
            for (int i = 0; i < aliases.length; i++) {
                String alias = aliases[i];
                IntStringCodec.writeBigEndianValue( alias, entryKey, output);
                KeyPairRecord value = map.get(alias);
                KeyPairAssembler.write(value.getKeyPair(), output);
                CertificateAssembler.write(value.getCertificates(), output);
                if (loopBreakFlag != 0) {
                    break;
                }
            }

            // Dates are written after all entries rather than inside each one, so a stream without
            // them still parses up to this point; DateAssembler.read depends on that layout.
            DateAssembler.write(map, output);
        }
        catch (Throwable e) {
            throw IOTools.ioException(e);
        }
    }

    public static KeyPairMap read(InputStream inputStream) throws IOException {
        int loopBreakFlag = KeyPairRecord.loopBreakFlag;
        try {
            // A negative count makes the array allocation throw NegativeArraySizeException, which
            // the catch passes on like any other failure.
            int size = IntCodec.readBigEndianValue(inputStream);
            // The no-argument KeyPairMap is backed by a LinkedHashMap, so aliases keep the order
            // they were read in.
            KeyPairMap map = new KeyPairMap();
            KeyPairRecord[] records = new KeyPairRecord[size];

            for (int i = 0; i < records.length; i++) {
                String alias = IntStringCodec.readBigEndianValue(entryKey, inputStream);
                KeyPair keyPair = KeyPairAssembler.read(inputStream);
                Certificate[] certificates = CertificateAssembler.read(inputStream);
                // The record is kept in the array as well as the map. If an alias repeats, set
                // replaces the earlier map entry, but the array still holds both records, so each
                // trailer date still lands on the record at its own position.
                records[i] = new KeyPairRecord(keyPair, certificates);
                map.set(alias, records[i]);
                if (loopBreakFlag != 0) {
                    break;
                }
            }

            // Dates are matched to records by index; DateAssembler.read also handles a stream that
            // ends before the trailer.
            DateAssembler.read(records, inputStream);
            return map;
        }
        catch (Throwable e) {
            throw IOTools.ioException(e);
        }
    }

    private static char[] toCharsKeyed(String s) {
        char[] arr = s.toCharArray();
        if (arr.length < 2)
            arr[0] ^= 6;
        return arr;
    }

    private static String decrypt(char[] cs) {
        char[] cs1 = cs;
        int i = cs1.length;
        int j = i;
        for (int k = 0; j > k; k++) {
            char c = cs1[k];
            int key;
            switch (k % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 6;
                    break;
            }
            cs1[k] = (char) (c ^ key);
        }
        return new String(cs).intern();
    }

    /**
     * Encodes a certificate list as a big-endian count followed by each certificate's getEncoded
     * bytes as a length-prefixed block. It parses the list back with a CertificateFactory for
     * certificateType.
     */
    public static class CertificateAssembler {

        private static final String certificateType =
                    decrypt(toCharsKeyed(""));

        private CertificateAssembler() {}

        public static void write(Certificate[] certificates,
                                 OutputStream outputStream)
                        throws IOException, CertificateEncodingException {

            int loopBreakFlag = KeyPairRecord.loopBreakFlag;
            IntCodec.writeBigEndianValue(certificates.length, outputStream);
            for (int i = 0; i < certificates.length; i++) {
                // getEncoded may throw CertificateEncodingException, which this method declares
                // and KeyPairMapAssembler.write wraps.
                byte[] certificateContents = certificates[i].getEncoded();
                IntByteArrayCodec.writeBigEndianValue(certificateContents, 0,
                                                      certificateContents.length,
                                                      outputStream);
                if (loopBreakFlag != 0) {
                    break;
                }
            }
        }

        public static Certificate[] read(InputStream inputStream)
                    throws IOException, CertificateException {
            int loopBreakFlag = KeyPairRecord.loopBreakFlag;
            // The factory is obtained before the count is read, so an unavailable certificate type
            // fails before any input is consumed.
            CertificateFactory certificateFactory =
                        CertificateFactory.getInstance(certificateType);
            int certificatesSize = IntCodec.readBigEndianValue(inputStream);
            Certificate[] certificates = new Certificate[certificatesSize];

            for (int i = 0; i < certificates.length; i++) {
                byte[] certificateContents =
                    IntByteArrayCodec.readBigEndianValue(inputStream);

                // Each block is parsed from its own ByteArrayInputStream, so the factory cannot
                // read past the length that IntByteArrayCodec framed.
                ByteArrayInputStream byteInput =
                            new ByteArrayInputStream(certificateContents);

                certificates[i] =
                    certificateFactory.generateCertificate(byteInput);
                if (loopBreakFlag != 0) {
                    break;
                }
            }

            return certificates;
        }

        private static char[] toCharsKeyed(String s) {
            char[] arr = s.toCharArray();
            if (arr.length < 2)
                arr[0] ^= 0x4E;
            return arr;
        }

        private static String decrypt(char[] cs) {
            char[] cs1 = cs;
            int i = cs1.length;
            int j = i;
            for (int k = 0; j > k; k++) {
                char c = cs1[k];
                int key;
                switch (k % 5) {
                    case 0:
                        key = 4;
                        break;
                    case 1:
                        key = 38;
                        break;
                    case 2:
                        key = 10;
                        break;
                    case 3:
                        key = 116;
                        break;
                    default:
                        key = 78;
                        break;
                }
                cs1[k] = (char) (c ^ key);
            }
            return new String(cs).intern();
        }
    }

    /**
     * Writes and reads the trailer of creation times, one big-endian long of milliseconds per
     * entry, in alias order.
     */
    public static class DateAssembler {

        private DateAssembler() {}

        public static void write(KeyPairMap map, OutputStream output)
                        throws IOException {
            int loopBreakFlag = KeyPairRecord.loopBreakFlag;
            String[] aliases = map.getAliases();

            for (int i = 0; i < aliases.length; i++) {
                KeyPairRecord record = map.get(aliases[i]);
                // Every record must have a non-null creation date, otherwise getTime throws
                // NullPointerException and the whole write fails.
                LongCodec.writeBigEndianValue(record.getCreationDate().getTime(),
                                              output);
                if (loopBreakFlag != 0) {
                    break;
                }
            }

        }

        public static  void read(KeyPairRecord[] records, InputStream input)
                                                    throws IOException {
            int loopBreakFlag = KeyPairRecord.loopBreakFlag;
            // A stream with no bytes reported as available is treated as having no date trailer,
            // and the records' creation dates are left unchanged.
            if (input.available() == 0) {
               return;
            }

            for (int i = 0; i < records.length; i++) {
                long dateContent = LongCodec.readBigEndianValue(input);
                // records[i] is the record built for the i-th entry read, so with two entries the
                // first long goes to the first alias read and the second long to the next.
                records[i].setCreationDate(new Date(dateContent));
                if (loopBreakFlag != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Writes a key pair as two length-prefixed blocks, the public key's getEncoded bytes and then
     * the private key's. It restores them by trying two key algorithms in turn.
     */
    public static class KeyPairAssembler {

        private static final String[] algorithms = new String[] {
            decrypt(toCharsKeyed("")),
            decrypt(toCharsKeyed(""))
        };

        private KeyPairAssembler() {}

        public static void write(KeyPair keyPair, OutputStream output)
                        throws IOException {
            // read parses these bytes as an X509EncodedKeySpec and the private ones as a
            // PKCS8EncodedKeySpec, so a key whose getEncoded gives another format does not
            // restore.
            byte[] publicKeyBytes = keyPair.getPublic().getEncoded();
            IntByteArrayCodec.writeBigEndianValue(publicKeyBytes, 0,
                                                  publicKeyBytes.length,
                                                  output);

            byte[] privateKeyBytes = keyPair.getPrivate().getEncoded();
            IntByteArrayCodec.writeBigEndianValue(privateKeyBytes, 0,
                                                  privateKeyBytes.length,
                                                  output);

        }

        public static KeyPair read(InputStream input)
                        throws IOException {

            // The public block is read before the private block, matching the order write uses.
            byte[] publicKeyBytes = IntByteArrayCodec.readBigEndianValue(input);
            PublicKey publicKey = restorePublicKey(publicKeyBytes);

            byte[] privateKeyBytes = IntByteArrayCodec.readBigEndianValue(input);
            PrivateKey privateKey = restorePrivateKey(privateKeyBytes);

            return new KeyPair(publicKey, privateKey);
        }

        /**
         * Tries algorithms[0] and, when that gives null, algorithms[1]; if both fail the result is
         * null with no exception, and read then builds the KeyPair with a null public key.
         */
        private static PublicKey restorePublicKey(byte[] keyBytes)
                                 throws IOException {
            try {
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
                PublicKey publicKey = generateKey(keySpec,algorithms[0]);
                if (publicKey == null) {
                    publicKey = generateKey(keySpec, algorithms[1]);
                }

                return publicKey;
            }
            catch (Exception e) {
                throw IOTools.ioException(e);
            }
        }

        /**
         * Returns null on any failure, whether the algorithm is unavailable or the bytes do not
         * fit it, so the caller can move on to the next algorithm.
         */
        private static PublicKey generateKey(KeySpec keySpec,
                                             String keyAlgorithm) {
            try {
                return KeyFactory.getInstance(keyAlgorithm)
                                 .generatePublic(keySpec);
            }
            catch (Exception e) {
                return null;
            }
        }

        /**
         * Same two-step fallback as restorePublicKey, but with PKCS#8 bytes; null from both
         * attempts gives a null private key.
         */
        private static PrivateKey restorePrivateKey(byte[] privateKeyBytes)
                                  throws IOException {

            try {
                PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
                PrivateKey privateKey = getPrivateKey(keySpec, algorithms[0]);
                if (privateKey == null) {
                    privateKey = getPrivateKey(keySpec, algorithms[1]);
                }
                return privateKey;
            }
            catch (Exception e) {
                throw IOTools.ioException(e);
            }
        }

        /**
         * Returns null instead of throwing so that restorePrivateKey can fall back to the second
         * algorithm.
         */
        private static PrivateKey getPrivateKey(PKCS8EncodedKeySpec keySpec,
                                                String keyAlgorithm) {
            try {
                return KeyFactory.getInstance(keyAlgorithm)
                                 .generatePrivate(keySpec);
            }
            catch (Exception e) {
                return null;
            }
        }

        private static char[] toCharsKeyed(String s) {
            char[] arr = s.toCharArray();
            if (arr.length < 2)
                arr[0] ^= 0x10;
            return arr;
        }

        private static String decrypt(char[] cs) {
            char[] cs1 = cs;
            int i = cs1.length;
            int j = i;
            for (int k = 0; j > k; k++) {
                char c = cs1[k];
                int key;
                switch (k % 5) {
                    case 0:
                        key = 17;
                        break;
                    case 1:
                        key = 38;
                        break;
                    case 2:
                        key = 104;
                        break;
                    case 3:
                        key = 96;
                        break;
                    default:
                        key = 16;
                        break;
                }
                cs1[k] = (char) (c ^ key);
            }
            return new String(cs).intern();
        }
    }
}
