/*
 * Describes how to change a file transfer connection's working directory. apply performs the
 * change, setVirtualPath derives the target from a virtual path, and copy returns an instance the
 * caller can modify. NameDirectory switches to a single name taken from the path's base name.
 * NullDirectory leaves the connection as it is and is shared through NULL_DIRECTORY.
 */
package com.elrorio.inet.mft;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public interface RemoteDirectory {
    /**
     * This shared instance holds no state, and NullDirectory.copy returns the instance itself.
     */
    RemoteDirectory.NullDirectory NULL_DIRECTORY = new RemoteDirectory.NullDirectory();

    void setVirtualPath(String virtualPath);

    void apply(FileTransfer connection) throws FileTransferException;

    RemoteDirectory copy();

    @SuppressObfuscation
    public static class NameDirectory implements RemoteDirectory {
        private static final String prefix = decodeXorString(toXorChars(""));
        private String name;

        public NameDirectory(String name) {
            this.name = name;
        }

        public NameDirectory() {
            this("");
        }

        public void setVirtualPath(String virtualPath) {
            // Keeps only what PathTools.baseName returns, not the whole virtual path.
            this.name = PathTools.baseName(virtualPath);
        }

        public void apply(FileTransfer connection) throws FileTransferException {
            // The stored name is passed to setDir as is, and any FileTransferException from the
            // connection propagates to the caller.
            connection.setDir(this.name);
        }

        public RemoteDirectory copy() {
            return new RemoteDirectory.NameDirectory(this.name);
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                RemoteDirectory.NameDirectory that = (RemoteDirectory.NameDirectory)o;
                // The exact class comparison above keeps subclass instances unequal to this one.
                return this.name.equals(that.name);
            } else {
                return false;
            }
        }

        public int hashCode() {
            return this.name.hashCode();
        }

        public String toString() {
            // Builds prefix, then the name, then a quote and a closing brace.
            return prefix + this.name + '\'' + '}';
        }

        private static char[] toXorChars(String v) {
            char[] chars = v.toCharArray();
            if (chars.length < 2) {
                // Only a one-character value is changed, by XOR with '7'. Longer values pass
                // through unchanged.
                chars[0] ^= '7';
            }
            return chars;
        }

        // Reverses the rotating XOR mask applied to stored string constants.
        private static String decodeXorString(char[] data) {
            char[] chars = data;
            int i = 0;

            for (int length = chars.length; i < length; ++i) {
                char x;
                switch (i % 5) {
                    case 0:
                        x = '%';
                        break;
                    case 1:
                        x = '8';
                        break;
                    case 2:
                        x = '3';
                        break;
                    case 3:
                        x = 'k';
                        break;
                    default:
                        x = '7';
                }

                // Index i uses key position i % 5, so the five key characters repeat along the
                // array.
                chars[i] = (char)(chars[i] ^ x);
            }

            return (new String(chars)).intern();
        }
    }

    @SuppressObfuscation
    public static class NullDirectory implements RemoteDirectory {
        public NullDirectory() {
        }

        public void setVirtualPath(String virtualPath) {
        }

        public void apply(FileTransfer connection) {
        }

        public RemoteDirectory copy() {
            // There is no state to duplicate, so the same object serves as its own copy.
            return this;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else {
                // Any two instances of exactly this class are equal.
                return o != null && this.getClass() == o.getClass();
            }
        }
    }
}
