package com.elrorio.inet.ftp;

import java.text.ParseException;
import java.util.Date;

/**
 * One entry of a remote directory listing, as a {@link FtpFileParser} reads it from a listing line.
 */
public class FtpFile {

    private String filename;
    private long filesize;
    private String permission;
    private String owner;
    private String group;
    private String date;
    private String time;
    private boolean directory;
    private boolean link;
    private String linkTarget;
    private int linkCount;
    /**
     * The raw listing line, kept unchanged because toString returns it.
     */
    private final String line;
    /**
     * May be null. Then getDateTime returns null and permissions are read as a Unix-style mode.
     */
    private FtpFileParser parser;

    public FtpFile(String filename, String line, FtpFileParser parser) {
        this.filename = filename;
        this.line = line;
        this.parser = parser;
    }

    /**
     * Builds a filled-in entry with no parser, so getDateTime returns null until setFtpFileParser
     * is called.
     */
    public FtpFile(String filename, long filesize, String permission, String owner, String group, String date,
                   String time, boolean directory, boolean link, String linkTarget, int linkCount, String line) {
        this(filename, line, null);
        this.filesize = filesize;
        this.permission = permission;
        this.owner = owner;
        this.group = group;
        this.date = date;
        this.time = time;
        this.directory = directory;
        this.link = link;
        this.linkTarget = linkTarget;
        this.linkCount = linkCount;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getFilesize() {
        return filesize;
    }

    /**
     * Sets the size from its listing text; text that is no number leaves the size at 0.
     */
    public void setFilesize(String filesize) {
        try {
            // Trimming lets padded columns parse, e.g. " 1024 " gives 1024.
            this.filesize = Long.parseLong(filesize.trim());
        } catch (NumberFormatException e) {
            this.filesize = 0;
        }
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /**
     * Whether the entry may be read: the owner's r of a Unix-style mode, the r (file) or l (directory)
     * of an MLSD perm fact; true when the listing shows neither.
     */
    public boolean isReadable() {
        return allows(1, 'r', directory ? 'l' : 'r');
    }

    /**
     * Whether the entry may be written: the owner's w of a Unix-style mode, the w (file) or c (directory)
     * of an MLSD perm fact; true when the listing shows neither.
     */
    public boolean isWritable() {
        return allows(2, 'w', directory ? 'c' : 'w');
    }

    /**
     * modeIndex picks the owner's r (1) or w (2) in a mode such as "drwxr-xr-x". fact is looked
     * for anywhere in the MLSD perm value, in any case.
     */
    private boolean allows(int modeIndex, char modeFlag, char fact) {
        if (permission == null) {
            return true;
        }
        if (parser instanceof MLSDParser) {
            return permission.toLowerCase().indexOf(fact) >= 0;
        }
        // Only a 10-char mode that starts with a known type letter is checked. E.g. "-r--r--r--"
        // is readable but not writable, and any other text allows both.
        if (permission.length() == 10 && "-dlbcps".indexOf(permission.charAt(0)) >= 0) {
            return permission.charAt(modeIndex) == modeFlag;
        }
        return true;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * @return the entry's date and time as the parser that listed it reads them, or null when it can't.
     */
    public Date getDateTime() {
        try {
            // Needs both a parser and a date. A date the parser rejects also yields null.
            return parser != null && date != null ? parser.getDateTime(this) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public void setFtpFileParser(FtpFileParser parser) {
        this.parser = parser;
    }

    /**
     * @return the listing line this entry was read from.
     */
    public String toString() {
        return line;
    }
}
