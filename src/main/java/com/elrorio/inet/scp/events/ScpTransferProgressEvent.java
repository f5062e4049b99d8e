package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Assert;

/**
 * Scp event carrying current transfer progress.
 */
public final class ScpTransferProgressEvent extends ScpEvent {

    /**
     * Uploading a file.
     */
    public static final int UPLOAD = 0;

    /**
     * Downloading a file.
     */
    public static final int DOWNLOAD = 1;

    private final String filename;
    private final long transferredBytes;
    private final long size;
    private final int mode;

    private static final String rangeError = decode(toChars(""));

    public ScpTransferProgressEvent(Scp source, String filename, long transferredBytes, long size, int mode) {
        super(source);
        Assert.notNull(filename);
        Assert.inRangeInclusive(mode, 0L, 1L, rangeError);

        this.filename = filename;
        this.transferredBytes = transferredBytes;
        this.size = size;
        this.mode = mode;
    }

    /**
     * The name of the file.
     *
     * @return filename
     */
    public String getFilename() {
        return filename;
    }

    /**
     * The size of file transferred up until now.
     *
     * @return transferred bytes.
     */
    public long getTransferredBytes() {
        return transferredBytes;
    }

    /**
     * The total size of the file.
     *
     * @return size.
     */
    public long getSize() {
        return size;
    }

    /**
     * The mode of this transfer: download or upload.
     *
     * @return mode.
     * @see #UPLOAD
     * @see #DOWNLOAD
     */
    public int getMode() {
        return mode;
    }

    @Override
    public void accept(ScpEventListener listener) {
        listener.progress(this);
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 124);
        }

        return chars;
    }

    // XOR-decodes a string constant with a five-value rotating key.
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;

        while(length > index) {
            char[] target = chars;
            int position = index;
            char current = chars[index];
            byte key;
            switch(index % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 124;
            }

            target[position] = (char)(current ^ key);
            index++;
        }

        return (new String(chars)).intern();
    }

}
