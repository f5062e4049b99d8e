/*
 * Accepts only regular files whose name ends with the fixed suffix held in the extension field.
 * ManifestClassProvider uses it as its default filter when choosing which files to read manifests
 * from.
 */
package com.elrorio.util.jar;

import java.io.File;
import java.io.FileFilter;

public class JarFileFilter implements FileFilter {
    private final static java.lang.String extension = decode(toChars(""));

    public boolean accept(File file) {
        // isFile() is tested first, so a directory is rejected even when its name ends with the
        // suffix, and the name is never checked for it.
        return file.isFile() && file.getName().endsWith(extension);
    }

    private static char[] toChars(java.lang.String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) chars[0] ^= 93;
        return chars;
    }

    private static java.lang.String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = '&';
                    break;
                case 1:
                    key = 'e';
                    break;
                case 2:
                    key = '\u0015';
                    break;
                case 3:
                    key = '`';
                    break;
                default:
                    key = ']';
            }
            chars[i] = (char) (c ^ key);
        }
        return new java.lang.String(chars).intern();
    }
}
