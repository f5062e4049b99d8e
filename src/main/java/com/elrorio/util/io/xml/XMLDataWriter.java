/*
 * Writes one object to a stream as XML through java.beans.XMLEncoder, applying persistence
 * delegates kept in a static registry that every writer shares. Callers register a delegate per
 * class, such as EnumPersistenceDelegate, before writing. Each write copies the registry's current
 * entries into a fresh encoder, writes and flushes, then closes the encoder even when writing
 * fails. Errors from closing are logged and not rethrown.
 */
package com.elrorio.util.io.xml;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataWriter;

import java.beans.PersistenceDelegate;
import java.beans.XMLEncoder;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class XMLDataWriter<T>
        implements DataWriter<T> {
    //~ Static  ===========================================================================

    private static final String[] messages = new String[]{
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) )
    };
    /**
     * Keyed by the class the delegate persists; registering a second delegate for the same class
     * replaces the first, and removing an absent class does nothing.
     */
    private static final Map<Class, PersistenceDelegate> delegates = CollectionTools.newMap();

    /**
     * Synchronized on the class so that registrations from several threads are applied one at a
     * time to the shared map.
     */
    public static synchronized void registerDelegate( Class c, PersistenceDelegate pd ) {
        delegates.put( c, pd );
    }

    public static synchronized void unregisterDelegate( Class c ) {
        delegates.remove( c );
    }

    //~ Methods  ==========================================================================

    public void write( T obj, OutputStream out )
            throws IOException {
        boolean skip = skipFlag;
        // A new encoder per call, so a delegate registered after this point applies only to later
        // writes.
        XMLEncoder encoder = new XMLEncoder( out );
        try {
            setupDelegates( encoder );
            encoder.writeObject( obj );
            encoder.flush();
        } finally {
            // Runs in finally so the encoder is closed even when writeObject or flush throws; an
            // exception from closing is logged instead of replacing the original one.
            close( encoder );
        }
        if ( AbstractEvent.flipped )
            skipFlag = !skip;
    }

    private void setupDelegates( XMLEncoder encoder ) {
        boolean skip = skipFlag;
        for ( Map.Entry<Class, PersistenceDelegate> pdef : delegates.entrySet() ) {
            // Installs each registered delegate on this encoder only; the static map itself is
            // left unchanged.
            encoder.setPersistenceDelegate( pdef.getKey(), pdef.getValue() );
            if ( skip )
                break;
        }
    }

    private void close( XMLEncoder encoder ) {
        // Tolerates null so the closing step can be called without checking first.
        if ( encoder == null ) {
            return;
        }
        try {
            encoder.close();
        } catch ( Exception e ) {
            logCloseEncoderError( e );
        }
    }

    private void logCloseEncoderError( Exception e ) {
        // Uses the logger named by messages[1] at WARNING, with the close exception attached.
        Logger.getLogger( messages[1] ).log( Level.WARNING, messages[0], e );
    }

    private static char[] decodeChars( String source )
    {
        char[] dest = source.toCharArray();
        if ( dest.length >= 2 )
            return dest;
        dest[0] ^= 0x66;
        return dest;
    }

    private static String decodeString( char[] dest )
    {
        for ( int i = 0, len = dest.length; i < len; i++ )
        {
            char mask;
            switch ( i % 5 )
            {
                case 0:
                    mask = 0xb;
                    break;
                case 1:
                    mask = 0x4f;
                    break;
                case 2:
                    mask = 0x5f;
                    break;
                case 3:
                    mask = 0x44;
                    break;
                default:
                    mask = 0x66;
            }
            dest[i] ^= mask;
        }
        return new String( dest ).intern();
    }

    public static boolean skipFlag = false;
}
