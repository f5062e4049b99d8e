/*
 * Serializes a FileEntry2 as the name in charsetName as a short string, one byte for the file
 * type, the readOnly and hidden flags, then length and lastModified as big-endian longs. read
 * consumes the fields in exactly the order write emits them, so the two methods must change
 * together or every field after the first change is misread.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.BooleanCodec;
import com.elrorio.util.io.primitive.ByteCodec;
import com.elrorio.util.io.primitive.LongCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProfileCodec implements DataCodec<FileEntry2> {

    public FileEntry2 read(InputStream source)
            throws IOException{
        boolean cond=(AbstractDataCodec.enabled);
        String name=ShortStringCodec.readBigEndianValue(charsetName, source);
        byte typeValue=ByteCodec.readValue(source);
        // write stores the type's ordinal cast to a byte, and read depends on FileType.valueOf
        // turning that byte back into the same constant, so the order of FileType constants is
        // part of the wire format.
        FileType fileType=FileType.valueOf(typeValue);
        boolean readOnly=BooleanCodec.readValue(source);
        boolean hidden=BooleanCodec.readValue(source);
        long length=LongCodec.readBigEndianValue(source);
        long lastModified=LongCodec.readBigEndianValue(source);
        FileEntry2 ret = new FileEntry2(name, fileType, readOnly, hidden, length, lastModified);
        if(cond){
            AbstractEvent.flipped=!AbstractEvent.flipped;
        }
        return ret;
    }

    public void write(FileEntry2 profile, OutputStream dest)
            throws IOException{
        boolean term=(AbstractDataCodec.enabled);
        ShortStringCodec.writeBigEndianValue(profile.name, charsetName, dest);
        // The byte cast keeps only the low eight bits of the ordinal.
        ByteCodec.writeValue((byte)profile.type.ordinal(), dest);
        BooleanCodec.writeValue(profile.readOnly, dest);
        BooleanCodec.writeValue(profile.hidden, dest);
        LongCodec.writeBigEndianValue(profile.length, dest);
        LongCodec.writeBigEndianValue(profile.lastModified, dest);
        if(AbstractEvent.flipped){
            AbstractDataCodec.enabled=!term;
        }
    }

    /**
     * Public and computed when the class loads; both read and write use it for the name.
     */
    public static final String charsetName
            = decodeString(toCharBuffer(""));

    private static char[] toCharBuffer(String string){
        char[] inputChars=string.toCharArray();
        if (2>inputChars.length){ inputChars[0]^=(char)84; }
        return inputChars;
    }

    /**
     * XORs each char of the given array in place with a key picked by index modulo 5, then returns
     * the interned String.
     */
    private static String decodeString(char[] valueStringBytes){
        char[] decodedChars = valueStringBytes;
        int charCount = decodedChars.length;
        for(int i=0; i<charCount; i++){
            switch(i%5){
                case 3: decodedChars[i]^=(char)98; break;
                case 2: decodedChars[i]^=(char)7; break;
                case 4: decodedChars[i]^=(char)84; break;
                case 1: decodedChars[i]^=(char)103; break;
                case 0: decodedChars[i]^=(char)11;
            }
        }
        return new String(decodedChars).intern();
    }
}
