package com.elrorio.filetransfer;

/**
 * This event indicates that a file has been downloaded from the local host and
 * uploaded to the remote host.
 */
public class FileTransferUploadEvent extends FileTransferEvent {

    /**
     * The filename that was uploaded.
     */
    private final String filename;

    /**
     * The path on the remote host of the absolute filename that was uploaded.
     */
    private final String path;

    /**
     * The path of the absolute filename on the local host that was uploaded.
     */
    private final String localPath;

    /**
     * The size, in bytes, of the file which was uploaded.
     */
    private final long size;

    /**
     * The time, in milliseconds, taken for the file to be uploaded.
     */
    private final long time;

    private static final String[] labels =
            {
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars(""))
            };

    /**
     * Constructor.
     *
     * @param source    the object which owns the session.
     * @param filename  the filename that was uploaded.
     * @param path      the path on the remote host of the absolute filename that was uploaded.
     * @param localPath the path of the absolute filename on the local host that was uploaded.
     * @param size      the size, in bytes, of the file which was uploaded.
     * @param time      the time, in milliseconds, taken for the file to be uploaded.
     */
    public FileTransferUploadEvent(Object source, String filename, String path,
                                   String localPath, long size, long time) {
        super(source);

        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
    }

    /**
     * Gets the filename which was uploaded.
     *
     * @return the filename which was uploaded.
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Gets the path of the uploaded file on the remote host.
     *
     * @return the path of the uploaded file on the remote host.
     */
    public String getPath() {
        return path;
    }

    /**
     * Gets the path of the absolute filename on the local host that was uploaded.
     *
     * @return the path of the absolute filename on the local host that was uploaded.
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * Gets the size, in bytes, of the file which was uploaded.
     *
     * @return the size, in bytes, of the file which was uploaded.
     */
    public long getSize() {
        return size;
    }

    /**
     * Gets the time, in milliseconds, taken for the upload of the file.
     *
     * @return the time, in milliseconds, taken for the upload of the file.
     */
    public long getTime() {
        return time;
    }

    @Override
    public void accept(FileTransferListener listener) {
        if (listener != null) {
            listener.upload(this);
        }
    }

    @Override
    public String toString() {
        return labels[0] + filename + labels[2] + size + labels[1]
                + time + labels[3] + path;
    }

    private static char[] toXorChars(String xorString) {
        char[] stringChars = xorString.toCharArray();
        stringChars[0] = stringChars.length < 2 ? (char) (stringChars[0] ^ 0x5f) : stringChars[0];
        return stringChars;
    }

    private static String decodeString(char[] xorChars) {
        for (int A = 0, Z = xorChars.length; A < Z; A++)
            xorChars[A] ^= A % 5 == 0 ? 98 :
                    A % 5 == 1 ? 8 :
                            A % 5 == 2 ? 124 :
                                    A % 5 == 3 ? 56 :
                                            95;
        return new String(xorChars).intern();
    }
}
