/*
 * Reads one object from an XML stream with java.beans.XMLDecoder and reports problems in two ways.
 * Errors the decoder recovers from reach exceptionThrown and are logged as warnings. A missing
 * object, or any exception escaping readObject, becomes an IOException.
 */
package com.elrorio.util.io.xml;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class XMLDataReader<T>
        implements DataReader<T>, ExceptionListener {
    //~ Static  ===========================================================================

    private static final String[] messages = new String[]{
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) )
    };

    //~ Methods  ==========================================================================

    public T read( InputStream in )
            throws IOException {
        try {
            XMLDecoder decoder = new XMLDecoder( in );
            // Set before readObject so that errors raised while parsing go to exceptionThrown and
            // are logged, rather than reaching the decoder's default listener.
            decoder.setExceptionListener( this );
            Object obj = decoder.readObject();
            // A null result counts as failure; this IOException is itself caught below and goes
            // through IOTools.ioException like any other.
            if ( obj == null ) {
                throw new IOException( messages[2] );
            }
            // The cast is unchecked, so a document holding another type fails only where the
            // caller uses the value as T.
            return (T) obj;
        } catch ( Exception e ) {
            // Every exception is handed to IOTools.ioException and its result is thrown, so
            // callers see only IOException.
            throw IOTools.ioException( e );
        }
    }

    public void exceptionThrown( Exception e ) {
        Logger logger = Logger.getLogger( messages[1] );
        // Logs only when WARNING is enabled for the logger named by messages[1], and attaches the
        // exception to the record.
        if ( logger.isLoggable( Level.WARNING ) ) {
            logger.log( Level.WARNING, messages[0], e );
        }
    }

    private static char[] decodeChars( String source )
    {
        char[] dest = source.toCharArray();
        if ( dest.length >= 2 )
            return dest;
        dest[0] ^= 0x4f;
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
                    mask = 0x5d;
                    break;
                case 1:
                    mask = 0x76;
                    break;
                case 2:
                    mask = 0x46;
                    break;
                case 3:
                    mask = 0x1;
                    break;
                default:
                    mask = 0x4f;
            }
            dest[i] ^= mask;
        }
        return new String( dest ).intern();
    }
}
