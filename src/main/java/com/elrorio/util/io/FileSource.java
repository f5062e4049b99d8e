/*
 * Adapts a File to the DataSource interface. The permission checks ask the File directly, and each
 * stream request opens a new file stream that the caller then owns and must close. The nested
 * Factory builds a source from a path string.
 */
package com.elrorio.util.io;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSource implements DataSource {

    protected final File file;
    public static boolean loopBreakEnabled = false;
    public static boolean breakFlag, swapState;
    
    private static final String encodedText = xorDecode(toXorChars(""));

    public FileSource(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public FileSource(String path) {
        this(new File(path));
    }

    public boolean writeAllowed() {
        return file.canWrite();
    }

    public boolean readAllowed() {
        return file.canRead();
    }

    public InputStream getInputStream() throws IOException {
        return new java.io.FileInputStream(file);
    }

    public OutputStream getOutputStream() throws IOException {
        // The name is fully qualified because this package has its own FileOutputStream class;
        // this constructor replaces any existing content of the file.
        return new java.io.FileOutputStream(file);
    }

    public File getFile() {
        return file;
    }

    public String toString() {
        return encodedText + file +
                "";
    }
    
    private static char[] toXorChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2) chars[0] = (char) (chars[0] ^ '8');
		return chars;
	}
	
	private static String xorDecode(char[] text) {
		char[] chars = text;
		int modified, length = chars.length;
		for (int i = 0; length > i; i++) {
			switch (i % 5) {
			case 0:
				modified = text[i] ^ '\r';
				break;
			case 1:
				modified = text[i] ^ 'i';
				break;
			case 2:
				modified = text[i] ^ 'c';
				break;
			case 3:
				modified = text[i] ^ 'C';
				break;
			default:
				modified = text[i] ^ '8';
				break;
			}
			text[i] = (char) modified;
		}
		return new String(text).intern();
	}

    /**
     * Holds no state, so one instance can create any number of sources.
     */
    public static class Factory implements DataSourceFactory<String> {

        public DataSource create(String path) throws CreationException {
            return new FileSource(path);
        }

        /**
         * Nothing to release, since each created source is independent.
         */
        public void dispose() {
        }
    }
}
