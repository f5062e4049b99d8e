/*
 * Describes a datastore service by the directory that holds its record store. Instances are
 * compared and hashed by that directory alone. The full constructor and the setter run
 * Assert.isValidString on the directory, and the copy constructor routes the source's directory
 * through the same check. The no-argument constructor assigns empty text directly without that
 * check.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class FileRecordStoreServiceDescriptor implements DatastoreServiceDescriptor {

    private String directory;
    private static final String PREFIX = decode(prepare(""));


    /**
     * Validation happens before the field is assigned, so a rejected directory leaves no
     * half-built object.
     */
    public FileRecordStoreServiceDescriptor(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }


    /**
     * Reads the source's private field directly, so a null descriptor fails with
     * NullPointerException before the validity check runs.
     */
    public FileRecordStoreServiceDescriptor(FileRecordStoreServiceDescriptor descriptor) {
        this(descriptor.directory);
    }


    /**
     * Does not call Assert.isValidString, unlike every other path that sets directory.
     */
    public FileRecordStoreServiceDescriptor() {
        this.directory = "";
    }


    public String getDirectory() {
        return directory;
    }


    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }


    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a base instance,
     * even with the same directory.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        FileRecordStoreServiceDescriptor that = (FileRecordStoreServiceDescriptor) o;

        // equals and hashCode both use only directory, which keeps them consistent: two
        // descriptors for "/data/rs" compare equal and hash alike.
        return this.directory.equals(that.directory);
    }


    public int hashCode() {
        return this.directory.hashCode();
    }


    /**
     * Wraps the directory between the label and a closing quote and brace.
     */
    public String toString() {
        return PREFIX + directory + '\'' +
            '}';
    }


    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1b;
        }
        return chars;
    }


    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

}
