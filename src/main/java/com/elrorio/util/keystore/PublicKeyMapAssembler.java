/*
 * Serializes a PublicKeyMap to a binary stream and reads it back. The written data is a big-endian
 * int count, then for each alias its string in the preset charset and its encoded key bytes, then
 * a block of big-endian long creation times in the same alias order. Reading rebuilds the records
 * in stream order and decodes each key by trying the supported algorithm names. It then reads the
 * time block only if the stream still reports bytes available; otherwise the records keep the
 * creation time they got on construction. Both directions close the stream they are given and
 * rethrow any Throwable as an IOException.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.primitive.IntCodec;
import com.elrorio.util.io.primitive.IntStringCodec;
import com.elrorio.util.io.primitive.LongCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

/**
 * PublicKeyMapAssembler.
 */
public class PublicKeyMapAssembler {

    /**
     * Every member is static, so no instances are needed.
     */
    private PublicKeyMapAssembler() {}

    /**
     * Obtains keys information from PublicKeyMap and write them to stream.
     * @param publicKeyMap map to be written in byte array.
     * @param stream output stream.
     * @throws IOException on write failure.
     */
    public static void write( PublicKeyMap publicKeyMap, OutputStream stream )
            throws IOException {
        try {
            // The aliases are fetched here and fetched again in DateAssembler.write; both blocks
            // line up only if the map is not changed between the two calls.
            String[] aliases = publicKeyMap.getAliases();
            // The count comes first so that read can size its record array before reading any
            // entry.
            IntCodec.writeBigEndianValue( (int)aliases.length, stream );
            for ( int i = 0; i < aliases.length; i++ ) {
                String alias = aliases[i];
                IntStringCodec.writeBigEndianValue( alias, charset, stream );
                // get asserts the alias is present, which holds here because the alias was just
                // taken from getAliases.
                KeyAssembler.write( publicKeyMap.get( alias ).getKey(), stream );
            }
           // The creation times are written as one block after all the keys, not next to each key.
           DateAssembler.write( publicKeyMap, stream );
        } catch ( Throwable e ) {
            // Any Throwable is caught, including runtime exceptions and Errors, and it reaches the
            // caller as an IOException.
            throw IOTools.ioException( e );
        } finally {
            // The caller's stream is closed even on success, so nothing can be appended to it
            // afterwards.
            IOTools.close( stream );
        }
    }

    //---------------------------------------------------------------------

    /**
     * Read public key map from stream.
     * @param inputStream input stream to read parameters from.
     * @return public key map.
     * @throws IOException on read failure.
     */
    public static PublicKeyMap read( InputStream inputStream )
            throws IOException {
        try {
            // A negative count makes the array allocation throw NegativeArraySizeException, which
            // the catch below wraps as an IOException.
            int recordCount = IntCodec.readBigEndianValue( inputStream );
            PublicKeyMap publicKeyMap = new PublicKeyMap();
            // The array keeps records in read order so that times can be matched by position; a
            // duplicate alias replaces the earlier map entry, and that entry's time then goes to a
            // record no longer in the map.
            PublicKeyRecord[] publicKeyRecords = new PublicKeyRecord[recordCount];
            for ( int i = 0; i < recordCount; ++i ) {
                String alias = IntStringCodec.readBigEndianValue( charset, inputStream );
                PublicKey publicKey = KeyAssembler.read( inputStream );
                // This constructor sets the creation date to the current time, and that value
                // remains if the stream has no time block.
                publicKeyRecords[i] = new PublicKeyRecord( publicKey );
                publicKeyMap.set( alias, publicKeyRecords[i] );
            }
            DateAssembler.read( publicKeyRecords, inputStream );
            return publicKeyMap;
        } catch ( Throwable e ) {
            throw IOTools.ioException( e );
        } finally {
            // The input stream is closed whether reading succeeds or fails.
            IOTools.close( inputStream );
        }
    }
    //---------------------------------------------------------------------
    private static final String charset = decodeXorString(
            toXorChars( "" ) );

    /**
     * Supported asymmetric algorithms.
     */
    private static final String[] SUPPORTED_ALGORITHMS =
            //------------------------------------
            new String[] {
             decodeXorString( toXorChars( "" ) ),
             decodeXorString( toXorChars( "" ) ),
             decodeXorString( toXorChars( "" ) )
            };
    //------------------------------------
    private static char[] toXorChars(String string) {
        // Returns the chars unchanged, except that a one-char input first gets an extra XOR with
        // 99, the same value as the fifth key entry.
        char[] xorChars = string.toCharArray();
        if(xorChars.length < 2) {
            xorChars[0] ^= (char) 99;
        }
        return xorChars;
    }

    private static String decodeXorString(char[] xorChars) {
        // Each char is XORed in place with a key picked by index mod 5 (75, 62, 44, 58, 99).
        for (int i = 0, count = xorChars.length; i < count; ++i) {
            switch (i % 5) {
            case 0:
                xorChars[i] ^= (char) 75;
                break;
            case 1:
                xorChars[i] ^= (char) 62;
                break;
            case 2:
                xorChars[i] ^= (char) 44;
                break;
            case 3:
                xorChars[i] ^= (char) 58;
                break;
            default:
                xorChars[i] ^= (char) 99;
                break;
            }
        }
        return new String(xorChars).intern();
    }

    /**
     * Key information assembler.
     */
    public static class KeyAssembler {

        private KeyAssembler() {}

        /**
         * Writes key information to specified output stream.
         * @param key          key.
         * @param outputStream output stream to write into.
         * @throws IOException on write failure.
         */
        public static void write( PublicKey key, OutputStream outputStream )
                throws IOException {
            // A key whose getEncoded returns null fails on keyArray.length with a
            // NullPointerException, which the outer write wraps into an IOException.
            byte[] keyArray = key.getEncoded();
            IntByteArrayCodec.writeBigEndianValue(
                    keyArray, 0, keyArray.length, outputStream );
        }

        /**
         * Reads public key information from stream or throws exception.
         * @param inputStream stream from which the information will be read.
         * @return key.
         * @throws IOException parsing failure.
         */
        public static PublicKey read( InputStream inputStream )
                throws IOException {
            // The bytes are read once before the loop, so every algorithm attempt parses the same
            // array.
            byte[] array = IntByteArrayCodec.readBigEndianValue( inputStream );
            try {
                PublicKey pub;
                X509EncodedKeySpec pubSpec = new X509EncodedKeySpec( array );
                // The names are tried in SUPPORTED_ALGORITHMS order, and the first KeyFactory that
                // accepts the X.509 spec wins.
                for (int i = 0; i < SUPPORTED_ALGORITHMS.length; i++) {
                    if ( null != ( pub = generateKey( pubSpec, SUPPORTED_ALGORITHMS[i] ) ) ) {
                        return pub;
                    }
                }
                // When no supported algorithm accepts the bytes, this raises errorMessage, which
                // is wrapped into an IOException.
                throw new Exception( errorMessage );
            } catch ( Exception e ) {
                throw IOTools.ioException( e );
            }
        }

        /**
         * This returns null on any failure so the loop can try the next name; it always uses the
         * default provider lookup.
         */
        private static PublicKey generateKey( KeySpec keySpec, String algType ) {
            try {
                KeyFactory keyFactory = KeyFactory.getInstance( algType );
                return keyFactory.generatePublic( keySpec );
            }
            catch ( Exception e ) {
                return null;     // invalid format.
            }
        }

        //---------------------------------------------------------------------

        private static char[] toXorChars( String string ) {
            // Returns the chars unchanged, except that a one-char input first gets an extra XOR
            // with 50.
            char[] xorChars = string.toCharArray();
            if ( xorChars.length < 2 ) {
                xorChars[0] ^= (char)50;
            }
            return xorChars;
        }


        private static String decodeXorString( char[] xorChars ) {
            // Each char is XORed in place with a key picked by index mod 5 (27, 34, 17, 97, 50).
            for ( int i = 0, count = xorChars.length; i < count; i++ ) {
                switch ( i % 5 ) {
                case 0:
                    xorChars[i] ^= (char)27;
                    break;
                case 1:
                    xorChars[i] ^= (char)34;
                    break;
                case 2:
                    xorChars[i] ^= (char)17;
                    break;
                case 3:
                    xorChars[i] ^= (char)97;
                    break;
                default:
                    xorChars[i] ^= (char)50;
                    break;
                }
            }
            return new String( xorChars ).intern();
        }

        //-----------------------------------------------------------------

        private static final String errorMessage =
            decodeXorString( toXorChars( "" ) );

    }

    /**
     * Creation date assembler.
     */
    public static class DateAssembler {

        private DateAssembler() {
        }

        /**
         * Writes creation date to specified output stream.
         * @param publicKeyMap map to be written in byte array.
         * @param outputStream output stream to write into.
         * @throws IOException on write failure.
         */
        public static void write( PublicKeyMap publicKeyMap, OutputStream outputStream )
                throws IOException {
            String[] aliases = publicKeyMap.getAliases();
            for ( int i = 0; i < aliases.length; ++i ) {
                // A record made with the no-argument PublicKeyRecord constructor has a null date,
                // and this call then throws a NullPointerException.
                LongCodec.writeBigEndianValue(
                        publicKeyMap.get( aliases[i] ).getCreationDate().getTime(), outputStream );
            }
        }

        /**
         * Read creation date from specified input stream.
         * @param publicKeyRecords array of records.
         * @param inputStream input stream to read from.
         * @throws IOException on read failure.
         */
        public static void read( PublicKeyRecord[] publicKeyRecords,
                                 InputStream inputStream )
                throws IOException {
            // When available reports zero bytes, nothing is read, so an absent time block and an
            // exhausted stream are handled the same way.
            if ( inputStream.available() == 0 ) {
                return;
            }
            for ( int i = 0; i < publicKeyRecords.length; ++i ) {
                // One long is read per record, in array order, and it is used as milliseconds
                // since the epoch; for example 0 becomes the epoch itself.
                long longTimestamp = LongCodec.readBigEndianValue( inputStream );
                publicKeyRecords[i].setCreationDate( new Date( longTimestamp ) );
            }
        }

    }
}
