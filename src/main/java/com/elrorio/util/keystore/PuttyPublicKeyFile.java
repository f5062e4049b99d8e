/*
 * Specializes SshPublicKeyFile with a text layout in which the Base64 key data sits between marker
 * lines. loadData skips input until a line containing the start marker, then gathers trimmed lines
 * until a line containing the end marker, leaving out lines that begin with a third marker, and
 * decodes the joined text. saveData writes an opening marker line, the Base64 text and a closing
 * marker line, each followed by a newline.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Base64Format;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

/**
 * Putty's public key file.
 */
public class PuttyPublicKeyFile extends SshPublicKeyFile {

    public PuttyPublicKeyFile( File file ) {
        super(file);
    }

    @Override
    protected byte[] loadData( BufferedReader in ) throws IOException {
        String nextLine;
        while ( (nextLine = in.readLine()) != null ) {
            // Lines before the first start marker are ignored, and only the first block found is
            // returned.
            if ( nextLine.indexOf(markers[2]) == -1 )
                continue;
            StringBuffer strbuf = new StringBuffer();
            while ( (nextLine = in.readLine()) != null ) {
                // Collection stops at the end marker; if the input ends first, the lines gathered
                // so far are still decoded.
                if ( nextLine.indexOf(markers[1]) != -1 ) {
                    break;
                }
                if ( nextLine.startsWith(markers[0]) ) {
                    continue;
                }
                // Lines are trimmed before joining, so leading and trailing whitespace does not
                // reach the Base64 parser.
                strbuf.append( nextLine.trim() );
            }

            return Base64Format.parseData( strbuf.toString() );
        }

        // Input with no start marker yields an empty array instead of an exception.
        return new byte[] {};
    }

    @Override
    protected void saveData( byte[] array, BufferedWriter out ) throws IOException {
        out.write( markers[4] );
        out.newLine();
        // The output of formatData is written as a single write, between the two marker lines.
        out.write( Base64Format.formatData(array) );
        out.newLine();
        out.write( markers[3] );
        out.newLine();
    }

    private static char[] prepareChars( String chars ) {
        // Returns the chars unchanged, except that a one-char input first gets an extra XOR with
        // 18.
        char[] shifts = chars.toCharArray();
        if ( shifts.length < 2 ) {
            shifts[0] ^= (char)18;
        }
        return shifts;
    }


    private static String decryptString( char[] shiftArray ) {
        // Each char is XORed in place with a key picked by index mod 5 (90, 20, 32, 63, 18).
        for ( int i = 0, count = shiftArray.length; i < count; i++ ) {
            switch ( i % 5 ) {
            case 0:
                shiftArray[i] ^= (char)90;
                break;
            case 1:
                shiftArray[i] ^= (char)20;
                break;
            case 2:
                shiftArray[i] ^= (char)32;
                break;
            case 3:
                shiftArray[i] ^= (char)63;
                break;
            default:
                shiftArray[i] ^= (char)18;
                break;
            }
        }
        return new String( shiftArray ).intern();
    }

    private static final String[] markers = {
        decryptString( prepareChars( "" ) ),       // 0
        decryptString( prepareChars( "" ) ),       // 1
        decryptString( prepareChars( "" ) ),       // 2
        decryptString( prepareChars( "" ) ),       // 3
        decryptString( prepareChars( "" ) ),       // 4
    };
}
