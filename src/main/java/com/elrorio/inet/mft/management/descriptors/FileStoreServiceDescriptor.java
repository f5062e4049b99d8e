/*
 * Names the directory of a file-based store and validates it through Assert.isValidString in the
 * setter, which the main and copy constructors both use. Equality and hashing depend on the
 * directory string. toString wraps the directory in a prefix decoded at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class FileStoreServiceDescriptor implements DatastoreServiceDescriptor {

    private String directory;
    private static final String TO_STRING_PREFIX = decode(toChars(""));

    public FileStoreServiceDescriptor(String directory) {
        setDirectory(directory);
    }

    public FileStoreServiceDescriptor(FileStoreServiceDescriptor descriptor) {
        // Goes through setDirectory, so the copied value is checked again.
        this(descriptor.directory);
    }

    public FileStoreServiceDescriptor() {
        // Assigns the empty string directly, skipping the setter's check.
        directory = "";
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileStoreServiceDescriptor that = (FileStoreServiceDescriptor) o;

        // Plain string equality, so paths that differ only in spelling, such as a trailing
        // separator, are unequal.
        return directory.equals(that.directory);
    }

    @Override
    public int hashCode() {
        return directory.hashCode();
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + directory + '\'' +
                '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // Only strings shorter than two characters.
            chars[0] ^= 1;
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, index 9 gives 9 % 5 = 4 and so the default key 1.
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
