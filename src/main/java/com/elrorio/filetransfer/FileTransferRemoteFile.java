package com.elrorio.filetransfer;

import java.util.Date;

/**
 * This class represents a file or directory on the remote file system.
 */
public class FileTransferRemoteFile {

    private static final String[] labels =
            {
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars(""))
            };

    /**
     * Filter that accepts only files that are not directories.
     */
    public static final Filter FILE_FILTER = new Filter() {
        public boolean accept(FileTransferRemoteFile file) {
            return !file.isDirectory();
        }
    };

    /**
     * Filter that accepts only directories.
     */
    public static final Filter DIRECTORY_FILTER = new Filter() {
        public boolean accept(FileTransferRemoteFile file) {
            return file.isDirectory();
        }
    };

    /**
     * The name of the remoteFile.
     */
    private String filename;

    /**
     * The directory path of a link if this is a link.
     */
    private String linkTarget;

    /**
     * Indicates whether the remoteFile is a directory.
     */
    private boolean directory;

    /**
     * Indicates whether the remoteFile is a link.
     */
    private boolean link;

    /**
     * The size, in bytes, of the remoteFile.
     */
    private long filesize;

    /**
     * The date of the file.
     */
    private Date fileDate;

    /**
     * Whether the file is readable.
     */
    private boolean readable;

    /**
     * Whether the file is writable.
     */
    private boolean writable;

    /**
     * To know if the date format used in the LISTING of a FTP site contains the
     * Year or not.
     */
    private boolean isYearSet;

    /**
     * Constructor.
     *
     * @param filename   the filename of this file.
     * @param linkTarget the directory path of a link when this is a link.
     * @param directory  the directory indicator.
     * @param link       the link type indicator.
     * @param filesize   the size, in bytes, of this remoteFile.
     * @param fileDate   the modified date/time of the file.
     * @param readable   whether the file is readable.
     * @param writable   whether the file is writable.
     */
    public FileTransferRemoteFile(String filename, String linkTarget,
                                  boolean directory, boolean link, long filesize, Date fileDate,
                                  boolean readable, boolean writable) {
        this.filename = filename;
        this.linkTarget = linkTarget;
        this.directory = directory;
        this.link = link;
        this.filesize = filesize;
        this.fileDate = fileDate;
        this.readable = readable;
        this.writable = writable;
    }

    /**
     * Constructor that supports the FTP listing to determine if the year is in
     * the raw format or not.
     *
     * @param filename   the filename of this file.
     * @param linkTarget the directory path of a link when this is a link.
     * @param directory  the directory indicator.
     * @param link       the link type indicator.
     * @param filesize   the size, in bytes, of this remoteFile.
     * @param fileDate   the modified date/time of the file.
     * @param readable   whether the file is readable.
     * @param writable   whether the file is writable.
     * @param isYearSet  whether the year is present.
     */
    public FileTransferRemoteFile(String filename, String linkTarget,
                                  boolean directory, boolean link, long filesize, Date fileDate,
                                  boolean readable, boolean writable, boolean isYearSet) {
        this.filename = filename;
        this.linkTarget = linkTarget;
        this.directory = directory;
        this.link = link;
        this.filesize = filesize;
        this.fileDate = fileDate;
        this.readable = readable;
        this.writable = writable;
        this.isYearSet = isYearSet;
    }

    /**
     * All null constructor.
     */
    public FileTransferRemoteFile() {
        this.readable = true;
        this.writable = true;
    }

    /**
     * To check if the returned remoteFile object of type Date in the FTP listing
     * contains a year part or not.
     *
     * @return boolean true if the year was in raw format false otherwise.
     */
    public boolean getIsYearSet() {
        return isYearSet;
    }

    /**
     * To check if the returned remoteFile object of type Date in the FTP listing
     * contains a year part or not.
     *
     * @param isYearSet if true indicates that year is in raw format.
     */
    public void setIsYearSet(boolean isYearSet) {
        this.isYearSet = isYearSet;
    }

    /**
     * Gets the status of whether the file is a directory.
     *
     * @return true if this is a directory, otherwise false.
     */
    public boolean isDirectory() {
        return directory;
    }

    /**
     * Gets the filename of this file.
     *
     * @return the filename of this file.
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Gets the size, in bytes, of this file.
     *
     * @return the size, in bytes, of this file.
     */
    public long getFilesize() {
        return filesize;
    }

    /**
     * Gets the status of whether the file is a link.
     *
     * @return true if this is a link, otherwise false.
     */
    public boolean isLink() {
        return link;
    }

    /**
     * Gets the directory of the link path when this is a link.
     *
     * @return the directory of the link path when this is a link.
     */
    public String getLinkTarget() {
        return linkTarget;
    }

    /**
     * Gets the status of whether the file is hidden, judged by the start of
     * its filename.
     *
     * @return true if this is a hidden file, otherwise false.
     */
    public boolean isHidden() {
        return filename.startsWith("");
    }

    /**
     * Gets the readability of the file.
     *
     * @return the readability of the file.
     */
    public boolean isReadable() {
        return readable;
    }

    /**
     * Sets the readability of the file.
     *
     * @param readable the readability of the file.
     */
    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    /**
     * Gets the writability of the file.
     *
     * @return the writability of the file.
     */
    public boolean isWritable() {
        return writable;
    }

    /**
     * Sets the writability of the file.
     *
     * @param writable the writability of the file.
     */
    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    /**
     * Sets this as either a directory or file.
     *
     * @param directory whether this is a directory or file.
     */
    protected void setDirectory(boolean directory) {
        this.directory = directory;
    }

    /**
     * Sets the filename of this remoteFile. This should only be exposed by
     * subclasses to avoid external changes.
     *
     * @param filename the filename of this file.
     */
    protected void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Sets the size of this file. This should only be exposed by subclasses to
     * avoid external changes.
     *
     * @param filesize the size, in bytes, of this file.
     */
    protected void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    /**
     * Sets the link type of this file. This should only be exposed by
     * subclasses to avoid external changes.
     *
     * @param link the link type.
     */
    protected void setLink(boolean link) {
        this.link = link;
    }

    /**
     * Setes the directory of the remote link path when this is a remote link.
     * This should only be exposed by subclasses to remote external changes.
     *
     * @param linkTarget the directory of the remote link path.
     */
    protected void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }

    /**
     * Sets the date of the file. This should only be exposed by subclasses to
     * remote external changes.
     *
     * @param fileDate the date of the file.
     */
    protected void setFileDate(Date fileDate) {
        this.fileDate = fileDate;
    }

    /**
     * Gets the date of the file.
     *
     * @return the date of the file.
     */
    public Date getFileDate() {
        return fileDate;
    }

    @Override
    public String toString() {
        return labels[6] + filename + '\'' + labels[0] + linkTarget + '\''
                + labels[8] + directory +labels[3] + link
                + labels[7] + filesize + labels[2] +fileDate
                + labels[1] + readable + labels[5] + writable
                + labels[4] + isYearSet + '}';
    }

    private static char[] toXorChars(String xorString) {
        char[] stringChars = xorString.toCharArray();
        stringChars[0] = stringChars.length < 2 ? (char) (stringChars[0] ^ 0x05) : stringChars[0];
        return stringChars;
    }

    private static String decodeString(char[] xorChars) {
        for (int A = 0, Z = xorChars.length; A < Z; A++)
            xorChars[A] ^= A % 5 == 0 ? 84 :
                    A % 5 == 1 ? 58 :
                            A % 5 == 2 ? 59 :
                                    A % 5 == 3 ? 55 :
                                            5;
        return new String(xorChars).intern();
    }

    /**
     * This interface is used by various file transfer components for local and
     * remote file access. The filter should be passed to the
     * <code>list</code> method to filter the files.
     */
    public interface Filter {

        /**
         * Indicates whether a specific file should be accepted by the list.
         *
         * @param file a remote file to check against the filter.
         * @return true if the file should be accepted, otherwise false.
         */
        public boolean accept(FileTransferRemoteFile file);
    }
}
