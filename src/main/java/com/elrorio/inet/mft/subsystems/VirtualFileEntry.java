/*
 * Pairs a virtual file descriptor with the root path it was listed under. Equality and hash code
 * use only the descriptor, so two entries for the same descriptor with different root paths are
 * equal, and one replaces the other as a set element or map key. The root path takes no part in
 * comparisons and appears in toString.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

public class VirtualFileEntry {
    public final VirtualFileDescriptor descriptor;
    public final String rootPath;
    private static final String[] strings = {xorDecode(prepareChars("")),
            xorDecode(prepareChars(""))};

    public VirtualFileEntry(VirtualFileDescriptor descriptor, String rootPath) {
        this.descriptor = descriptor;
        this.rootPath = rootPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VirtualFileEntry that = (VirtualFileEntry) o;
        // Only the descriptor is compared, which keeps equals consistent with hashCode below.
        return descriptor.equals(that.descriptor);

    }

    @Override
    public int hashCode() {
        return descriptor.hashCode();
    }

    @Override
    public String toString() {
        // Appends the descriptor and the root path, each after its own prefix string, and closes
        // with a quote and a brace.
        return new StringBuilder(strings[0]).append(descriptor).append(strings[1]).append(rootPath).append('\'').append('}').toString();
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    // Reverses the XOR encoding of the embedded strings with a five-value key cycle.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
