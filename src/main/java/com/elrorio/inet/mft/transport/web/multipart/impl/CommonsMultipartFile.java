/*
 * Adapts a Commons FileUpload FileItem to the MultipartFile interface. It takes the size once at
 * construction, and later checks compare the item against that snapshot. getBytes and
 * getInputStream first check that the content still exists and throw IllegalStateException if not.
 * When the item returns null, they hand back empty content instead.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.io.FilenameUtils;

public class CommonsMultipartFile implements MultipartFile, Serializable {
    private FileItem fileItem;
    /**
     * Snapshot of the item size taken in the constructor; getSize and isEmpty use this value even
     * after the item is deleted.
     */
    private long size;

    private static final String unavailableMessage = decode(toChars(""));

    public CommonsMultipartFile(FileItem fileItem) {
        Assert.notNull(fileItem);
        this.fileItem = fileItem;
        this.size = this.fileItem.getSize();
    }

    public String getName() {
        // Drops any directory part a client sends with the file name, so a submitted "dir/a.txt"
        // becomes "a.txt".
        return FilenameUtils.getName(fileItem.getName());
    }

    public String getFieldName() {
        return fileItem.getFieldName();
    }

    public long getSize() {
        return size;
    }

    public boolean isEmpty() {
        return getSize() == 0;
    }

    public String getContentType() {
        return fileItem.getContentType();
    }

    public byte[] getBytes() throws IOException {
        assertAvailable();
        byte[] bytes = fileItem.get();
        // A null from the item becomes a zero-length array, so callers never get null here.
        return bytes != null ? bytes : new byte[0];
    }

    public InputStream getInputStream() throws IOException {
        assertAvailable();
        InputStream is = fileItem.getInputStream();
        // Same rule as getBytes: a null stream is replaced by one that is empty at once.
        return is != null ? is : new ByteArrayInputStream(new byte[0]);
    }

    public void delete() {
        // Once a disk-backed item is deleted its store file no longer exists, so later getBytes or
        // getInputStream calls throw.
        fileItem.delete();
    }

    /**
     * In-memory content always counts as available, and a disk item counts as available while its
     * store file exists. For any other item type, availability means its current size still equals
     * the constructor snapshot.
     */
    private boolean isAvailable() {
        if (fileItem.isInMemory()) {
            return true;
        }
        if (fileItem instanceof DiskFileItem) {
            DiskFileItem diskItem = (DiskFileItem) fileItem;
            return diskItem.getStoreLocation().exists();
        }
        return fileItem.getSize() == size;
    }

    private void assertAvailable() {
        if (!isAvailable()) {
            throw new IllegalStateException(unavailableMessage);
        }
    }

    private static char[] toChars(String s) {
        char[] cArray = s.toCharArray();
        char c;
        if (cArray.length < 2) {
            c = 0;
            cArray[c] = (char) (cArray[c] ^ 63);
        }
        return cArray;
    }

    // Decodes an XOR-masked string constant.
    private static String decode(char[] cArray) {
        int n = cArray.length;
        char[] cArray2 = cArray;
        for (int i = 0; i < n; ++i) {
            cArray2[i] = (char) (cArray2[i] ^ switch (i % 5) {
                case 0 -> 'g';
                case 1 -> 'V';
                case 2 -> 'I';
                case 3 -> 'k';
                default -> '?';
            });
        }
        // Interning gives one shared String instance for equal decoded text.
        String string = new String(cArray2).intern();
        return string;
    }
}
