/*
 * Codec for ServiceRequest: write emits name then owner, each as a short string in charsetName,
 * and read restores them in the same order into a new ServiceRequest.
 */
package com.elrorio.inet;

import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringPairCodec2 extends AbstractDataCodec {

    public Message2 read(InputStream source)
            throws IOException{
        String name=ShortStringCodec.readBigEndianValue(charsetName, source);
        String owner=ShortStringCodec.readBigEndianValue(charsetName, source);

        return new ServiceRequest(name, owner);
    }

    public void write(Message2 message, OutputStream dest)
            throws IOException{
        // The cast throws ClassCastException for any message that is not a ServiceRequest.
        ServiceRequest serviceRequest=(ServiceRequest)message;
        ShortStringCodec.writeBigEndianValue(serviceRequest.name, charsetName, dest);
        ShortStringCodec.writeBigEndianValue(serviceRequest.owner, charsetName, dest);
    }

    /**
     * Computed once when the class loads and used for both strings in each direction.
     */
    private static final String charsetName
            = fromXorChars(toXorChars(""));

    private static char[] toXorChars(String string){
        char[] inputChars=string.toCharArray();
        if (2>inputChars.length){ inputChars[0]^=(char)106; }
        return inputChars;
    }

    /**
     * XORs each char of the given array in place with a key picked by index modulo 5, then returns
     * the interned String.
     */
    private static String fromXorChars(char[] xorValueChars){
        char[] decodedChars = xorValueChars;
        int charCount = decodedChars.length;
        for(int i=0; i<charCount; i++){
            switch(i%5){
                case 3: decodedChars[i]^=(char)47; break;
                case 0: decodedChars[i]^=(char)81; break;
                case 1: decodedChars[i]^=(char)27; break;
                case 2: decodedChars[i]^=(char)114; break;
                case 4: decodedChars[i]^=(char)106;
            }
        }
        return new String(decodedChars).intern();
    }
}
