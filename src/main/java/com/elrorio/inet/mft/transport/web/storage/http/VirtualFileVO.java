/*
 * Builds read-only entries for file system items from a FileInfo or VirtualFile, carrying name,
 * size, modification time, directory flag and a CSS class. The three nested comparators, used by
 * ViewHelper for sorting, each put directories before files and differ only in how they order
 * entries of the same kind. The one string constant is computed at class load by decodeString over
 * toXorChars.
 */
package com.elrorio.inet.mft.transport.web.storage.http;

import com.elrorio.inet.mft.transport.web.common.FileTypesCssMap;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.SuppressObfuscation;

import java.util.Comparator;

/**
 * Immutable value object used to represent File system entries for JSP rendering.
 *
 */
@SuppressObfuscation
public class VirtualFileVO {

    /**
     * Computed once at class load; it is used only as the MIME type when choosing the CSS class of
     * encryptable entries.
     */
    private static final String MIME_PGP_ENCRYPTED = decodeString(toXorChars(""));

    private static final FileTypesCssMap FILE_TYPES = new FileTypesCssMap();

    private String path;
    private String name;
    private long size;
    private long modificationTime;
    private boolean directory;
    private String cssClass;

    public static VirtualFileVO valueOf(VirtualFile vf) {
        // The FileInfo overload sets path to the bare name, so this overload replaces it with the
        // full virtual path.
        VirtualFileVO file = valueOf(vf.getFileInfo());
        file.path = vf.getPath();
        return file;
    }

    public static VirtualFileVO valueOf(FileInfo fi) {
        // The name goes through Assert.isValidString in the constructor before any field is set.
        VirtualFileVO vo = new VirtualFileVO(fi.getName());
        vo.name = fi.getName();
        vo.size = fi.getLength();
        vo.modificationTime = fi.getModificationTime();
        vo.directory = fi.isDirectory();

        vo.cssClass = fileCssClass(fi);
        return vo;
    }

    private static String fileCssClass(FileInfo fi) {
        // Encryptable entries all get the class for the constant MIME type, whatever their name;
        // others are matched by file name.
        if (fi.isEncryptable()) {
            return FILE_TYPES.getCssClassForMime(MIME_PGP_ENCRYPTED, "");
        } else {
            return FILE_TYPES.getCssClassForName(fi.getName(), "");
        }
    }

    private VirtualFileVO(String path) {
        Assert.isValidString(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public boolean isDirectory() {
        return directory;
    }

    public String getCssClass() {
        return cssClass;
    }

    /**
     * Directories come first; within each group, names compare ignoring case, so "A.txt" sorts
     * before "b.txt".
     */
    public static class NameComparator implements Comparator<VirtualFileVO> {
        public int compare(VirtualFileVO o1, VirtualFileVO o2) {
            return o1.directory == o2.directory
                    ? o1.name.compareToIgnoreCase(o2.name)
                    : o1.directory ? -1 : 1;
        }
    }

    /**
     * Two directories compare by name, because directory sizes are not compared; a directory beats
     * a file; two files compare with Long.compare, which avoids the overflow a subtraction could
     * hit. For example, sizes 5 and 12 give a negative result.
     */
    public static class SizeComparator implements Comparator<VirtualFileVO> {
        public int compare(VirtualFileVO o1, VirtualFileVO o2) {
            return o1.directory && o2.directory
                    ? o1.name.compareToIgnoreCase(o2.name)
                    : o1.directory || o2.directory
                    ? o1.directory ? -1 : 1
                     : Long.compare(o1.size, o2.size);
        }
    }

    /**
     * Directories first; entries of the same kind compare by modification time, oldest first.
     */
    public static class DateComparator implements Comparator<VirtualFileVO> {
        public int compare(VirtualFileVO o1, VirtualFileVO o2) {
            return o1.directory == o2.directory
                    ? Long.compare(o1.modificationTime, o2.modificationTime)
                    : o1.directory ? -1 : 1;
        }
    }

    /**
     * A one-char input has its char XORed with 'v' in place; longer inputs come back as the same
     * array, unchanged.
     */
    private static char[] toXorChars(String xorEncryptedString) {
        char[] input = xorEncryptedString.toCharArray();
        char[] output = input;
        if (input.length < 2) {
            input[0] = (char) (input[0] ^ 'v');
        } else {
            output = input;
        }
        return output;
    }

    /**
     * XORs each char in place with a key picked by index mod 5, then interns the result. For
     * example, index 7 gives 7 % 5 = 2, so that char is XORed with 'J'.
     */
    private static String decodeString(char[] input) {
        char[] output = input;
        for (int i=0, len=input.length; i < len; i++) {
            char[] chars = output;
            final int index = i;
            final char c;
            switch (i % 5) {
                case 1:
                    c = (char) (output[i] ^ 'z');
                    break;
                case 3:
                    c = (char) (output[i] ^ 'v');
                    break;
                case 0:
                    c = (char) (output[i] ^ '3');
                    break;
                case 2:
                    c = (char) (output[i] ^ 'J');
                    break;
                default:
                    c = (char) (output[i] ^ 'v');
            }
            chars[index] = c;
        }
        return new String(output).intern();
    }
}
