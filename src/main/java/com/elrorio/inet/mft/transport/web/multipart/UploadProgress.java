/*
 * Tracks one upload through two phases, receiving bytes over HTTP and then copying the received
 * file to its target, and derives progress, speed and remaining time from the current phase. State
 * starts Pending; setMedia moves it to Copying, and setComplete, setCanceled and setErrorKey to
 * their end states. Callers report byte counts as the transfer advances, and the getters pick
 * upload or copy figures according to isCopying.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FileUploadData;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.InputStream;

public class UploadProgress {

    /**
     * Public and mutable, so callers can set any state directly, including Uploading, which no
     * method here sets.
     */
    public UploadSession.State state = UploadSession.State.Pending;

    /**
     * Starts at construction but is reset by the first setBytesUploaded call made while the count
     * is zero.
     */
    private long startUploadingTime = System.currentTimeMillis();
    private long startCopyingTime;

    private long bytesUploaded;
    private long bytesCopied;

    private long contentLength;
    private long filesize;

    private VirtualFile targetFile;
    private FileUploadData metaData;

    private String filename;

    private InputStream source;
    private String errorKey;

    private static final String[] strings = {decodeString(xorString("")), decodeString(xorString(""))};

    public boolean isIndeterminate() {
        return contentLength == -1;
    }

    public long getBytesRead() {
        return isCopying() ? bytesCopied : bytesUploaded;
    }

    public long getBytesTotal() {
        return isCopying() ? filesize : contentLength;
    }

    public void setContentLength(long contentLength) {
        Assert.isFalse(contentLength == 0, strings[1]);
        // Zero is rejected by the assertion; any negative length is stored as -1, meaning unknown,
        // so -5 becomes -1 and 2048 stays 2048.
        this.contentLength = contentLength > 0 ? contentLength: -1;

    }

    public VirtualFile getTargetFile() {
        return targetFile;
    }

    public void setTargetFile(VirtualFile targetFile) {
        this.targetFile = targetFile;
    }

    public FileUploadData getMetaData() {
        return metaData;
    }

    public String getFilename() {
        return filename;
    }

    public void setMedia(MultipartFile multipartFile, FileUploadData metaData) {
        // The file's size becomes the total used by copy progress and remaining time.
        this.filesize = multipartFile.getSize();
        this.filename = multipartFile.getName();
        this.metaData = metaData;
        this.state = UploadSession.State.Copying;
    }

    public void setSource(InputStream source) {
        this.source = source;
    }

    public double getSpeed() {
        // Bytes per millisecond of the current phase; for example 5000 bytes in 2000 ms gives 2.5.
        return (double) getBytesRead() / getElapsedTime();
    }

    public double getUploadProgress() {
        // For example 512 of 2048 bytes gives 0.25.
        return (double) bytesUploaded / contentLength;
    }

    public double getCopyProgress() {
        return (double) bytesCopied / filesize;
    }

    public long getElapsedTime() {
        long startTime = isCopying() ? startCopyingTime : startUploadingTime;
        return System.currentTimeMillis() - startTime;
    }

    public long getRemainingTime() {
        if (isIndeterminate() && isUploading()) {
            // An unknown length during upload leaves nothing to extrapolate from, so -1 is
            // returned.
            return -1;
        }

        long bytesRead = getBytesRead();
        long bytesTotal = getBytesTotal();

        // Extrapolates linearly: 250 of 1000 bytes in 3000 ms gives 3000 * 750 / 250 = 9000 ms.
        // Zero bytes read or a zero total gives 0.
        return (bytesRead == 0 || bytesTotal == 0) ?
                0 : getElapsedTime() * (bytesTotal - bytesRead) / bytesRead;
    }

    public void setBytesUploaded(long bytesUploaded) {
        // The timer restarts on each call while the stored count is still zero, so calls reporting
        // 0, 0 and then 100 start it at the third call.
        if (this.bytesUploaded == 0) {
            startUploadingTime = System.currentTimeMillis();
        }

        this.bytesUploaded = bytesUploaded;
    }

    public void setBytesCopied(long bytesCopied) {
        if (this.bytesCopied == 0) {
            startCopyingTime = System.currentTimeMillis();
        }

        // The copied count must lie between 0 and filesize inclusive; the start time above is
        // already set even when this check fails.
        Assert.inRangeInclusive(bytesCopied, 0L, filesize, strings[0]);

        this.bytesCopied = bytesCopied;
    }

    public boolean isPending() {
        return UploadSession.State.Pending == state;
    }

    public boolean isUploading() {
        return UploadSession.State.Uploading == state;
    }

    public boolean isCopying() {
        return UploadSession.State.Copying == state;
    }

    public boolean isCanceled() {
        return UploadSession.State.Canceled == state;
    }

    public void setCanceled() {
        state = UploadSession.State.Canceled;

        // Closing the source makes any read still in progress on it stop.
        IOTools.close(source);

        source = null;
    }

    public boolean isComplete() {
        return UploadSession.State.Complete == state;
    }

    public void setComplete() {
        this.state = UploadSession.State.Complete;
        // Drops the reference without closing it, unlike setCanceled.
        source = null;
    }

    public boolean isError() {
        return UploadSession.State.Error == state;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        // A rejected key leaves both the key and the state unchanged.
        Assert.isValidString(errorKey);

        this.errorKey = errorKey;
        this.state = UploadSession.State.Error;
    }

    private static char[] xorString(String string) {
        char[] chars = string.toCharArray();
        // Same steps as in MultipartFilter, with a key of 44 for short input.
        if (chars.length < 2) {
            chars[0] ^= 44;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            char keyChar;
            // A five-value XOR cycle like MultipartFilter's, with different key values.
            switch (i % 5) {
                case 0: {
                    keyChar = 15;
                    break;
                }
                case 1: {
                    keyChar = 115;
                    break;
                }
                case 2: {
                    keyChar = 107;
                    break;
                }
                case 3: {
                    keyChar = 117;
                    break;
                }
                default: {
                    keyChar = 44;
                    break;
                }
            }
            chars[i] ^= keyChar;
        }

        return new String(chars).intern();
    }
}
