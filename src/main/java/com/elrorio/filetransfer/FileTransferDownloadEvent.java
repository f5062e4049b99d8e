package com.elrorio.filetransfer;

/**
 * This event indicates that a file has been uploaded from the remote host and
 * downlaoded to the local host.
 */
public class FileTransferDownloadEvent extends FileTransferEvent {
    /**
     * The filename that was downloaded.
     */
    private final String filename;

    /**
     * The path on the remote host of the absolute filename that was downloaded.
     */
    private final String path;

    /**
     * The path of the absolute filename on the local host that was downloaded.
     */
    private final String localPath;

    /**
     * The size, in bytes, of the file which was downloaded.
     */
    private final long size;

    /**
     * The time, in milliseconds, taken for the file to be downloaded.
     */
    private final long time;

    /**
     * Indicates whether the download was stopped.
     */
    private final boolean interrupted;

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
     * @param source      the object which owns the session.
     * @param filename    the filename that was downloaded.
     * @param path        the path on the remote host of the absolute filename that was downloaded.
     * @param localPath   the path of the absolute filename on the local host that was downloaded.
     * @param size        the size, in bytes, of the file which was downloaded.
     * @param time        the time, in milliseconds, taken for the file to be downloaded.
     * @param interrupted indicates whether the download was stopped.
     */
    public FileTransferDownloadEvent(Object source, String filename,
                                     String path, String localPath, long size, long time, boolean interrupted) {
        super(source);

        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
        this.interrupted = interrupted;
    }

    /**
     * Gets the filename that was downlaoded.
     *
     * @return the filename that was downloaded.
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Gets the path on the remote host of the absolute filename that was downloaded.
     *
     * @return the path on the remote host of the absolute filename that was downloaded.
     */
    public String getPath() {
        return path;
    }

    /**
     * Gets the path of the absolute filename on the local host that was downloaded.
     *
     * @return the path of the absolute filename on the local host that was downloaded.
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * Gets the size, in bytes, of the file which was downlaoded.
     *
     * @return the size, in bytes, of the file which was downlaoded.
     */
    public long getSize() {
        return size;
    }

    /**
     * Gets the time, in milliseconds, taken for the file to be downlaoded.
     *
     * @return the time, in milliseconds, taken for the file to be downlaoded.
     */
    public long getTime() {
        return time;
    }

    /**
     * Gets whether the download was stopped.
     *
     * @return whether the download was stopped.
     */
    public boolean isInterrupted() {
        return interrupted;
    }

    @Override
    public void accept(FileTransferListener listener) {
        if (listener != null) {
            listener.download(this);
        }
    }

    @Override
    public String toString() {
        return labels[1] + filename + labels[0] + size + labels[2]
                + time + labels[3] + path;
    }

    private static char[] toXorChars(String xorString) {
        char[] stringChars = xorString.toCharArray();
        stringChars[0] = stringChars.length < 2 ? (char) (stringChars[0] ^ 0x76) : stringChars[0];
        return stringChars;
    }

    private static String decodeString(char[] xorChars) {
        for (int A = 0, Z = xorChars.length; A < Z; A++)
            xorChars[A] ^= A % 5 == 0 ? 81 :
                    A % 5 == 1 ? 12 :
                            A % 5 == 2 ? 79 :
                                    A % 5 == 3 ? 123 :
                                            118;
        return new String(xorChars).intern();
    }
}
