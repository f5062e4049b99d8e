/*
 * Reads a private key stored as PKCS#8 bytes from a file and rebuilds the matching public key, so
 * that a complete KeyPairRecord can be returned; writing stores only the private key's encoded
 * bytes. getKeyPair loads the whole file, and restoreKeyPair then tries the same key spec with two
 * algorithm names from keyStrings, in order. Each attempt gets a KeyFactory from the configured
 * provider or from the default lookup. The private key is cast to RSAPrivateKey or DSAPrivateKey
 * according to the algorithm it reports, and the public key is derived from it. The file is shared
 * state, and every method that reads or replaces it is synchronized on the instance.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * PKCS#8 key pair file.
 */
public class PKCS8KeyPairFile implements KeyPairImporter, KeyPairExporter {

    /**
     * Key provider name.
     */
    private String provider;

    /**
     * Key file.
     */
    protected File file;

    //---------------------------------------------------------------------

    /**
     * Creates new key pair file with specified provider name and file.
     *
     * @param provider provider name.
     * @param f        key file.
     */
    public PKCS8KeyPairFile( String provider, File f ) {
        // restoreKeyPair asks for this provider by name only when StringTools.isValidString
        // accepts the value; otherwise it uses the default KeyFactory lookup.
        setProvider( provider );
        // setFile asserts the file is non-null, so construction with a null file fails here.
        setFile( f );
    }

    /**
     * Creates new key pair file with default provider name and specified file.
     *
     * @param f key file.
     */
    public PKCS8KeyPairFile( File f ) {
        // Passing a null provider leaves the provider unset, which sends restoreKeyPair to the
        // default KeyFactory lookup.
        this( null, f );
    }

    //---------------------------------------------------------------------

    /**
     * Obtains key provider name.
     *
     * @return key provider name.
     */
    public String getProvider() {
        return provider;
    }

    /**
     * Defines provider name.
     *
     * @param value provider name as string.
     */
    public void setProvider( String value ) {
        provider = value;
    }

    /**
     * Obtains key pair file.
     *
     * @return file as {@link File} object.
     */
    public synchronized File getFile() {
        return file;
    }

    //---------------------------------------------------------------------

    /**
     * Defines key pair file.
     *
     * @param f key file.
     */
    public synchronized void setFile( File f ) {
        // getKeyPair and setKeyPair use the file without checking it, so this assertion is the
        // only guard against null.
        Assert.notNull( f );
        file = f;
    }

    //---------------------------------------------------------------------

    /**
     * Obtains key pair from file.
     *
     * @return key pair.
     *
     * @throws IOException - on read failure.
     */
    public synchronized KeyPairRecord getKeyPair() throws IOException {

        // The buffer is sized from the file length cast to int, and a single IOTools.read is
        // expected to fill it; for a missing file the length is 0 and the FileInputStream
        // constructor throws FileNotFoundException.
        byte[] data = new byte[(int)file.length()];
        FileInputStream in = new FileInputStream( file );
        try {
            IOTools.read( data, in );
            // A null result means neither algorithm name produced a key pair, and this is reported
            // as an IOException carrying the first message string.
            KeyPair keyPair = restoreKeyPair( data );
            if ( keyPair == null ) {
                throw new IOException( keyStrings[0] );
            }
            return new KeyPairRecord( keyPair );
        }
        finally {
            // The stream is closed in finally, so it is released whether reading or parsing
            // succeeds or throws.
            IOTools.close( in );
        }
    }

    /**
     * Defines key pair to export.
     *
     * @param keyPair key pair to export.
     *
     * @throws IOException - on exports failure.
     */
    public synchronized void setKeyPair( KeyPairRecord keyPair ) throws IOException {

        // FileOutputStream truncates an existing file, so the previous contents are lost even if
        // writing fails.
        FileOutputStream out = new FileOutputStream( file );
        try {
            // Only the private key's encoding is stored, because getKeyPair rebuilds the public
            // half from the private key.
            out.write( keyPair.getPrivate().getEncoded() );
        }
        finally {
            IOTools.close( out );
        }
    }

    //---------------------------------------------------------------------

    private KeyPair restoreKeyPair( byte[] data ) throws IOException {

        try {
            PKCS8EncodedKeySpec pks8keyspec = new PKCS8EncodedKeySpec( data );
            // The second algorithm name is tried only when the first attempt returns null; both
            // attempts reuse the same spec.
            KeyPair ret = restoreKeyPair( pks8keyspec, keyStrings[1] );
            if ( ret == null ) {
                ret = restoreKeyPair( pks8keyspec, keyStrings[2] );
            }
            return ret;
        }
        catch ( Exception e ) {
            // The inner restoreKeyPair swallows its own failures, so this catch wraps anything
            // else thrown here into an IOException.
            throw IOTools.ioException( e );
        }
    }


    /**
     * This returns null instead of throwing on any failure, which lets the caller move on to the
     * next algorithm name.
     */
    private KeyPair restoreKeyPair( KeySpec keySpec, String algType ) {
        try {
            KeyFactory keyFactory =
                StringTools.isValidString( provider )?
                    KeyFactory.getInstance( algType, provider ) :
                    KeyFactory.getInstance( algType );
            // generatePrivate throws InvalidKeySpecException when the bytes do not fit this
            // algorithm, and the catch below turns that into null.
            PrivateKey privateKey = keyFactory.generatePrivate( keySpec );
            // The branch follows the algorithm the generated key reports, not the requested name;
            // a failed cast falls into the catch and yields null.
            if ( privateKey.getAlgorithm().equals( keyStrings[1] ) ) {
                return new KeyPair( restoreRSAKey( (RSAPrivateKey)privateKey, keyFactory ), privateKey );
            } else if ( privateKey.getAlgorithm().equals( keyStrings[2] ) ) {
                return new KeyPair( restoreDSAKey( (DSAPrivateKey)privateKey, keyFactory ), privateKey );
            } else {
                return null;    // invalid algorithm.
            }
        }
        catch ( Exception e ) {
            return null;        // invalid format.
        }
    }

    private PublicKey restoreRSAKey( RSAPrivateKey privateKey, KeyFactory key ) throws Exception {

        // getKeySpec throws InvalidKeySpecException when the key cannot supply CRT values, and
        // restoreKeyPair turns that into a null result.
        RSAPrivateCrtKeySpec privateKeySpec = key.getKeySpec( privateKey, RSAPrivateCrtKeySpec.class );
        // The public key needs only the modulus n and the public exponent e, for example n=3233
        // with e=17.
        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec( privateKey.getModulus(), privateKeySpec.getPublicExponent() );

        return key.generatePublic( publicKeySpec );
    }

    private PublicKey restoreDSAKey( DSAPrivateKey privateKey, KeyFactory key ) throws Exception {

        DSAParams params = privateKey.getParams();
        // Computes the DSA public value y = g^x mod p; for example p=23, q=11, g=4, x=3 gives 64
        // mod 23 = 18.
        BigInteger bigint = params.getG().modPow( privateKey.getX(), params.getP() );
        // DSAPublicKeySpec takes its arguments in the order y, p, q, g.
        DSAPublicKeySpec publicKeySpec = new DSAPublicKeySpec( bigint, params.getP(), params.getQ(), params.getG() );

        return key.generatePublic( publicKeySpec );
    }

    //---------------------------------------------------------------------

    private static char[] toXorChars( String string ) {
        // Returns the string's chars unchanged, except that a one-char input first gets an extra
        // XOR with 8, the same value as the fifth key entry.
        char[] xorChars = string.toCharArray();
        if ( xorChars.length < 2 ) {
            xorChars[0] ^= (char)8;
        }
        return xorChars;
    }


    private static String decodeXorString( char[] xorChars ) {
        // Each char is XORed in place with a key picked by index mod 5 (117, 25, 82, 108, 8); for
        // example index 7 gives 7 % 5 = 2 and uses 82.
        for ( int i = 0, count = xorChars.length; i < count; i++ ) {
            switch ( i % 5 ) {
            case 0:
                xorChars[i] ^= (char)117;
                break;
            case 1:
                xorChars[i] ^= (char)25;
                break;
            case 2:
                xorChars[i] ^= (char)82;
                break;
            case 3:
                xorChars[i] ^= (char)108;
                break;
            default:
                xorChars[i] ^= (char)8;
                break;
            }
        }
        // Interning makes equal results share a single String instance.
        return new String( xorChars ).intern();
    }

    //---------------------------------------------------------------------

    private static final String[] keyStrings = {
        decodeXorString( toXorChars( "" ) ),
        decodeXorString( toXorChars( "" ) ),
        decodeXorString( toXorChars( "" ) ),
    };
}
