package com.elrorio.util.keystore;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * PublicKeyMap is an entity to store public keys with unique names.
 */
public class PublicKeyMap {

    /**
     * Map of aliases to {@link PublicKeyRecord}s.
     */
    private Map<String, PublicKeyRecord> entries;

    //---------------------------------------------------------------------

    /**
     * Creates a PublicKeyMap with specified map of public keys.
     *
     * @param entryMap map of aliases to {@link PublicKeyRecord}s.
     */
    public PublicKeyMap( Map<String, PublicKeyRecord> entryMap ) {
        Assert.notNull( entryMap );
        entries = entryMap;
    }

    /**
     * Creates a copy of specified PublicKeyMap.
     *
     * @param source public key map to copy.
     */
    public PublicKeyMap( PublicKeyMap source ) {
        this( new LinkedHashMap<String, PublicKeyRecord>( source.entries) );
    }

    /**
     * Creates an empty PublicKeyMap.
     */
    public PublicKeyMap() {
        this( new LinkedHashMap<String, PublicKeyRecord>() );
    }

    //---------------------------------------------------------------------

    /**
     * Obtains map of aliases to {@link PublicKeyRecord}s.
     *
     * @return map of aliases to {@link PublicKeyRecord}s.
     */
    public Map<String, PublicKeyRecord> getEntries() {
        return entries;
    }

    //---------------------------------------------------------------------

    /**
     * Defines map of aliases.
     *
     * @param entryMap map of aliases.
     */
    public void setEntries( Map<String, PublicKeyRecord> entryMap ) {
        Assert.notNull( entryMap );
        entries = entryMap;
    }

    /**
     * Obtains list of aliases registered with public keys.
     *
     * @return array of alias strings.
     */
    public synchronized String[] getAliases() {
        Collection aliasSet = entries.keySet();
        return (String[])aliasSet.toArray( new String[aliasSet.size()] );
    }

    /**
     * Verifies if specified alias is registered in public key map.
     *
     * @param alias alias to verify.
     *
     * @return true if public key is registered, otherwise false.
     */
    public synchronized boolean contains( String alias ) {
        return entries.containsKey( alias );
    }

    /**
     * Obtains public key by alias.
     *
     * @param alias public key alias.
     *
     * @return {@link PublicKeyRecord} related to specified alias.
     */
    public synchronized PublicKeyRecord get( String alias ) {
        Assert.isTrue( contains( alias ), keyStrings[0] );
        return entries.get( alias );
    }

    /**
     * Sets public key record related to alias.
     *
     * @param alias      public key alias.
     * @param publicKeyRecord public key record related to alias.
     */
    public synchronized void set( String alias, PublicKeyRecord publicKeyRecord ) {
        Assert.notNull( alias );
        Assert.notNull( publicKeyRecord );
        entries.put( alias, publicKeyRecord );
    }

    /**
     * Removes public key by alias.
     *
     * @param alias alias to remove.
     */
    public synchronized void remove( String alias ) {
        entries.remove( alias );
    }

    /**
     * Removes all public keys.
     */
    public synchronized void clear() {
        entries.clear();
    }

    //---------------------------------------------------------------------

    /**
     * Formats class variables into a string representation.
     *
     * @return string representation of public key map.
     */
    @Override
    public String toString() {
        return keyStrings[1] + ArrayTools.toString( getAliases() ) + '}';
    }

    //---------------------------------------------------------------------

    private static char[] toXorChars( String string ) {
        char[] xorChars = string.toCharArray();
        if ( xorChars.length < 2 ) {
            xorChars[0] ^= (char)105;
        }
        return xorChars;
    }


    private static String decodeXorString( char[] xorChars ) {
        for ( int i = 0, count = xorChars.length; i < count; i++ ) {
            switch ( i % 5 ) {
            case 0:
                xorChars[i] ^= (char)41;
                break;
            case 1:
                xorChars[i] ^= (char)24;
                break;
            case 2:
                xorChars[i] ^= (char)42;
                break;
            case 3:
                xorChars[i] ^= (char)119;
                break;
            default:
                xorChars[i] ^= (char)105;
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
