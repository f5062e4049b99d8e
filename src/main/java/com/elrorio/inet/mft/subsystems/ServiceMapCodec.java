/*
 * Reads and writes a ServiceMap of FileEntry2 records as bytes. The stream holds a big-endian int
 * count, then for each entry the name and the path as short strings in a fixed encoding, the
 * last-modified time and the size as big-endian longs, and a directory boolean. The stream has no
 * field tags, so readEntry and writeEntry must keep the same field order. The encoding name is
 * built once at class load by toChars and decodeText.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.BooleanCodec;
import com.elrorio.util.io.primitive.IntCodec;
import com.elrorio.util.io.primitive.LongCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ServiceMapCodec implements DataCodec<ServiceMap> {

	private static final String encoding = decodeText(toChars(""));
	
	public ServiceMap read(InputStream inputStream) throws IOException {
        int count = IntCodec.readBigEndianValue(inputStream);
        List<FileEntry2> absolutePathList = CollectionTools.newLinkedList();
        // Reads count entries, unless FileEntry2.loopFlag is non-zero, which ends the loop after
        // the current entry.
        for (int i=0; i<count; ++i) {
        	absolutePathList.add(readEntry(inputStream));
        	if ( FileEntry2.loopFlag != 0) {
				break;
			}
        }
        return new ServiceMap(absolutePathList);
    }

    public void write(ServiceMap map, OutputStream outputStream) throws IOException {
    	// The count comes from map.size() and is written before any entry.
    	IntCodec.writeBigEndianValue(map.size(), outputStream);
    	for (FileEntry2 absolutePath : map.values()) {
			writeEntry(absolutePath, outputStream);
			// Stops after the current entry once FileEntry2.loopFlag is non-zero.
			if (FileEntry2.loopFlag != 0) {
				break;
			}
		}
    }
    
    /**
     * The order must match writeEntry: name, path, lastModified, size, directory.
     */
    private FileEntry2 readEntry(InputStream inputStream) throws IOException {
    	String name = ShortStringCodec.readBigEndianValue(encoding, inputStream);
    	String path = ShortStringCodec.readBigEndianValue(encoding, inputStream);
    	long lastModified = LongCodec.readBigEndianValue(inputStream);
    	long size = LongCodec.readBigEndianValue(inputStream);
    	boolean directory = BooleanCodec.readValue(inputStream);
    	return new FileEntry2(name, path, lastModified, size, directory);
    }
    
    private void writeEntry(FileEntry2 absolutePath, OutputStream outputStream) throws IOException {
    	ShortStringCodec.writeBigEndianValue(absolutePath.getName(), encoding, outputStream);    
    	ShortStringCodec.writeBigEndianValue(absolutePath.getPath(), encoding, outputStream);
    	LongCodec.writeBigEndianValue(absolutePath.getLastModified(), outputStream);
    	LongCodec.writeBigEndianValue(absolutePath.getSize(), outputStream);
    	BooleanCodec.writeValue(absolutePath.isDirectory(), outputStream);
    }
    
    /**
     * A text shorter than two characters has its first character XORed with 0x65 before decodeText
     * runs.
     */
    private static char[] toChars(String text) {
		char chars[] = text.toCharArray();
		if ( chars.length < 2 ) {
			chars[0]^=0x65;
		}
		
		return chars;
	}
	
	private static String decodeText(char chars[]) {
		int length = chars.length;
		// decodedChars is the same array as chars, so the input array is changed in place.
		char decodedChars[] = chars;
		for( int i = 0; i < length; i++ ) {
			// The key cycles on the index modulo 5: for example, index 6 gives 6 % 5 = 1 and so
			// key 0x62.
			decodedChars[i] = (char)(decodedChars[i]^(char)(i%5==0?0x77:(i%5==1?0x62:(i%5==2?0x05:(i%5==3?0x11:0x65)))));
		}
		
		return new String(decodedChars).intern();
	}

}
