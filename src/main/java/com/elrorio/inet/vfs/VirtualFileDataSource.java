/*
 * Adapts a VirtualFile to the DataSource interface so data utilities can read or write it as a
 * whole. Reading is allowed only while the file exists, and writing is always allowed. Both
 * streams start at offset zero, so a write begins at the start of the file.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VirtualFileDataSource implements DataSource {

    private final VirtualFile file;

    public VirtualFileDataSource(VirtualFile file) {
        Assert.notNull(file);
        this.file = file;
    }

    public boolean writeAllowed() {
        // Checks neither permissions nor existence, so errors can only come from openOutputStream.
        return true;
    }

    public boolean readAllowed() {
        // Existence is checked on every call, so the answer follows the underlying file.
        return file.exists();
    }

    public InputStream getInputStream() throws IOException {
        return file.openInputStream(0L);
    }

    public OutputStream getOutputStream() throws IOException {
        return file.openOutputStream(0L);
    }

    public String toString() {
        // The static label precedes the file's string form, and a closing brace ends it.
        return label + file + '}';
    }

    private static final String label = decodeXor(toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // Decodes an XOR-obfuscated string literal.
    private static String decodeXor(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
