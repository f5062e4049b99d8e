package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.PublicKey;
import java.util.Date;

/**
 * PublicKeyRecord stores public key and its creation date.
 */
public class PublicKeyRecord {

    /**
     * Public key.
     */
    private PublicKey key;

    /**
     * Creation date of the key.
     */
    private Date creationDate;

    //---------------------------------------------------------------------

    /**
     * Creates a PublicKeyRecord with specified key and time of creation.
     *
     * @param publicKey public key.
     * @param date      key creation date.
     */
    public PublicKeyRecord( PublicKey publicKey, Date date ) {
        Assert.notNull( publicKey );
        key = publicKey;
        setCreationDate( date );
    }

    /**
     * Creates a PublicKeyRecord with specified key and default creation date.
     *
     * @param publicKey public key.
     */
    public PublicKeyRecord( PublicKey publicKey ) {
        this( publicKey, new Date() );
    }

    /**
     *  Creates uninitialized PublicKeyRecord.
     */
    public PublicKeyRecord() {}

    //---------------------------------------------------------------------

    /**
     * Obtains public key.
     *
     * @return public key.
     */
    public PublicKey getKey() {
        return key;
    }

    /**
     * Defines new public key.
     *
     * @param publicKey public key.
     */
    public void setKey( PublicKey publicKey ) {
        Assert.notNull( publicKey );
        key = publicKey;
    }

    /**
     * Obtains creation date of public key.
     *
     * @return creation date - {@link Date}.
     */
    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Defines creation date of public key.
     *
     * @param date new creation date.
     */
    public void setCreationDate( Date date ) {
        Assert.notNull( date );
        creationDate = date;
    }

    //---------------------------------------------------------------------

    /**
     * Formats class variables into a string representation.
     *
     * @return string representation of the record.
     */
    @Override
    public String toString() {
        return keyStrings[1] + key + keyStrings[0] + creationDate + '}';
    }

    //---------------------------------------------------------------------

    private static char[] toXorChars( String string ) {
        char[] xorChars = string.toCharArray();
        if ( xorChars.length < 2 ) {
            xorChars[0] ^= (char)102;
        }
        return xorChars;
    }


    private static String decodeXorString( char[] xorChars ) {
        for ( int i = 0, count = xorChars.length; i < count; i++ ) {
            switch ( i % 5 ) {
            case 0:
                xorChars[i] ^= (char)45;
                break;
            case 1:
                xorChars[i] ^= (char)63;
                break;
            case 2:
                xorChars[i] ^= (char)87;
                break;
            case 3:
                xorChars[i] ^= (char)29;
                break;
            default:
                xorChars[i] ^= (char)102;
                break;
            }
        }
        return new String( xorChars ).intern();
    }

    //---------------------------------------------------------------------

    private static final String[] keyStrings = {
        decodeXorString( toXorChars( "" ) ),
        decodeXorString( toXorChars( "" ) ),
    };
}
