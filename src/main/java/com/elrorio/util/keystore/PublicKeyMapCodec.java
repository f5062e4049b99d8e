/*
 * A DataCodec that writes and reads a PublicKeyMap in the same layout as PublicKeyMapAssembler: an
 * int count, then each alias with its encoded key bytes, then a block of long creation times in
 * the same alias order. Instead of fixed algorithm names, key decoding is handed to the
 * DataReaders given at construction, which are tried in order on each key's raw bytes. If no bytes
 * remain after the keys, the time block is skipped and the records keep their construction-time
 * dates. Both directions close the stream and report any Throwable as an IOException.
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
import java.security.PublicKey;
import java.util.Date;

/**
 * Public key map codec.
 */
public class PublicKeyMapCodec implements DataCodec<PublicKeyMap> {

    /**
     * Preset charset name.
     */
    private static final String CHARSET = decodeXorString(toXorChars(""));
    /**
     * The readers are tried in array order for every key; with an empty array every key read
     * fails.
     */
    private final DataReader<PublicKey>[] readers;
    private static final String errorMessage =
        decodeXorString( toXorChars( "" ) );

    @SafeVarargs
    public PublicKeyMapCodec( DataReader<PublicKey>... readers ) {
        // The varargs array is stored as passed, so the caller's array decides the order of
        // attempts.
        this.readers = readers;
    }

    @Override
    public void write( PublicKeyMap publicKeyMap, OutputStream outputStream ) throws IOException {
        try {
            String[] aliases = publicKeyMap.getAliases();
            IntCodec.writeBigEndianValue( aliases.length, outputStream );
            for ( String alias : aliases ) {
                IntStringCodec.writeBigEndianValue( alias, CHARSET, outputStream );
                // The key's encoded bytes are written in full through the single-array overload of
                // IntByteArrayCodec.
                IntByteArrayCodec.writeBigEndianValue(
                    publicKeyMap.get( alias ).getKey().getEncoded(), outputStream );
            }
            // A second pass writes every creation time after all the keys, matching the order of
            // the first pass.
            for ( String alias : aliases ) {
                LongCodec.writeBigEndianValue(
                    publicKeyMap.get( alias ).getCreationDate().getTime(), outputStream );
            }
        } catch (Throwable e) {
            throw IOTools.ioException(e);
        } finally {
            // The stream is closed in finally, even on success.
            IOTools.close(outputStream);
        }
    }

    @Override
    public PublicKeyMap read( InputStream inputStream ) throws IOException {
        try {
            int recordCount = IntCodec.readBigEndianValue(inputStream);
            PublicKeyMap publicKeyMap = new PublicKeyMap();
            // The records are kept by position so that the time block can be applied in read
            // order; map entries alone would lose duplicates.
            PublicKeyRecord[] publicKeyRecords = new PublicKeyRecord[recordCount];
            for (int i = 0; i < recordCount; ++i) {
                String alias = IntStringCodec.readBigEndianValue(CHARSET, inputStream);
                PublicKey publicKey = readKey(inputStream);
                publicKeyRecords[i] = new PublicKeyRecord(publicKey);
                publicKeyMap.set(alias, publicKeyRecords[i]);
            }
            // When no bytes remain, the time block is treated as absent and each record keeps the
            // date set by its constructor.
            if (inputStream.available() == 0) {
                return publicKeyMap;
            }
            for (PublicKeyRecord publicKeyRecord : publicKeyRecords) {
                long longTimestamp = LongCodec.readBigEndianValue(inputStream);
                publicKeyRecord.setCreationDate(new Date(longTimestamp));
            }
            return publicKeyMap;
        } catch (Throwable e) {
            // Failures from any step, including a negative count or a failed key read, reach the
            // caller as an IOException.
            throw IOTools.ioException(e);  // invalid format
        }
        finally {
            IOTools.close(inputStream);
        }
    }

    private PublicKey readKey( InputStream inputStream ) throws IOException {
        // The key bytes are read from the stream once, so one reader's failure does not move the
        // outer stream.
        byte[] array = IntByteArrayCodec.readBigEndianValue( inputStream );
        for ( DataReader<PublicKey> reader : readers ) {
            try {
                // Each reader gets a fresh ByteArrayInputStream over the same array, so bytes
                // consumed by a failed reader do not affect the next one.
                return restoreKey( array, reader );
            } catch ( Exception e ) {
                // try next reader
            }
        }
        // This is reached when every reader threw or when no readers were given.
        throw new IOException( errorMessage );
    }

    private PublicKey restoreKey( byte[] array,
                                  DataReader<PublicKey> reader )
        throws IOException {
        return reader.read( new ByteArrayInputStream(array) );
    }
    
    private static char[] toXorChars( String string ) {
        // Returns the chars unchanged, except that a one-char input first gets an extra XOR with
        // 120.
        char[] xorChars = string.toCharArray();
        if ( xorChars.length < 2 ) {
            xorChars[0] ^= (char)120;
        }
        return xorChars;
    }


    private static String decodeXorString( char[] xorChars ) {
        // Each char is XORed in place with a key picked by index mod 5 (58, 120, 63, 36, 120).
        for ( int i = 0, count = xorChars.length; i < count; i++ ) {
            switch ( i % 5 ) {
            case 0:
                xorChars[i] ^= (char)58;
                break;
            case 1:
                xorChars[i] ^= (char)120;
                break;
            case 2:
                xorChars[i] ^= (char)63;
                break;
            case 3:
                xorChars[i] ^= (char)36;
                break;
            default:
                xorChars[i] ^= (char)120;
                break;
            }
        }
        return new String( xorChars ).intern();
    }
}
