/*
 * Holds one listing entry: a fixed path name, optional facts in typed fields, and any other facts
 * as name-value pairs in insertion order. Each fact field stays null until its setter runs; the
 * flags inside Permissions start false. Type and Permissions are nested holders for the type and
 * perm facts.
 */
package com.elrorio.inet.ftp;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entry of a machine readable listing (MLSD, MLST; RFC 3659): a path name and its facts.
 */
public final class MLSEntry {

    /**
     * The only value fixed at construction; it is not checked, so null or empty is kept as given.
     */
    private final String pathname;
    /**
     * Boxed, so null can stand for an absent size, apart from a real size of zero.
     */
    private Long size;
    /**
     * Both dates are stored as the references given; nothing here fixes their time zone or
     * precision.
     */
    private Date lastModificationDate;
    private Date creationDate;
    /**
     * Compared by reference; see Type.
     */
    private Type type;
    private String uniqueId;
    /**
     * Null when no perm fact is set, which differs from a Permissions with every flag false.
     */
    private Permissions permissions;
    private String language;
    private String mediaType;
    private String charset;
    /**
     * LinkedHashMap keeps facts in the order they were first set; setting the same name again
     * replaces the value without moving it.
     */
    private final Map additionalFacts = new LinkedHashMap();

    public MLSEntry(String pathname) {
        this.pathname = pathname;
    }

    public String getPathname() {
        return pathname;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * @return the facts that have no field of their own, by name.
     */
    public Map getAdditionalFacts() {
        // The live map is returned, not a copy, so a caller's changes show in this entry.
        return additionalFacts;
    }

    public void setAdditionalFact(String name, String value) {
        // A later call with the same name overwrites the earlier value.
        additionalFacts.put(name, value);
    }

    /**
     * The type fact; types other than the four of RFC 3659 carry an OS name ({@code OS.unix=slink}).
     */
    public static final class Type {
        /**
         * The four standard types share an empty OS name; other types are built with the
         * constructor and carry an OS name.
         */
        public static final Type FILE = new Type("", "file");
        public static final Type CURRENT_DIRECTORY = new Type("", "cdir");
        public static final Type PARENT_DIRECTORY = new Type("", "pdir");
        public static final Type DIRECTORY = new Type("", "dir");

        /**
         * Type declares no equals or hashCode, so two Types built with the same names are
         * distinct; comparing with == matches only these shared constants.
         */
        private final String osName;
        private final String name;

        /**
         * Neither name is checked.
         */
        public Type(String osName, String name) {
            this.osName = osName;
            this.name = name;
        }

        public String getOsName() {
            return osName;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The perm fact.
     */
    public static final class Permissions {
        /**
         * Every flag starts false, so a new Permissions grants nothing until its setters turn
         * flags on.
         */
        private boolean fileAppendingAllowed;
        private boolean fileCreationAllowed;
        private boolean deletionAllowed;
        private boolean directoryEnteringAllowed;
        private boolean renamingAllowed;
        private boolean listingAllowed;
        private boolean directoryCreationAllowed;
        private boolean directoryPurgingAllowed;
        private boolean fileReadingAllowed;
        private boolean fileWritingAllowed;

        public boolean isFileAppendingAllowed() {
            return fileAppendingAllowed;
        }

        public void setFileAppendingAllowed(boolean fileAppendingAllowed) {
            this.fileAppendingAllowed = fileAppendingAllowed;
        }

        public boolean isFileCreationAllowed() {
            return fileCreationAllowed;
        }

        public void setFileCreationAllowed(boolean fileCreationAllowed) {
            this.fileCreationAllowed = fileCreationAllowed;
        }

        public boolean isDeletionAllowed() {
            return deletionAllowed;
        }

        public void setDeletionAllowed(boolean deletionAllowed) {
            this.deletionAllowed = deletionAllowed;
        }

        public boolean isDirectoryEnteringAllowed() {
            return directoryEnteringAllowed;
        }

        public void setDirectoryEnteringAllowed(boolean directoryEnteringAllowed) {
            this.directoryEnteringAllowed = directoryEnteringAllowed;
        }

        public boolean isRenamingAllowed() {
            return renamingAllowed;
        }

        public void setRenamingAllowed(boolean renamingAllowed) {
            this.renamingAllowed = renamingAllowed;
        }

        public boolean isListingAllowed() {
            return listingAllowed;
        }

        public void setListingAllowed(boolean listingAllowed) {
            this.listingAllowed = listingAllowed;
        }

        public boolean isDirectoryCreationAllowed() {
            return directoryCreationAllowed;
        }

        public void setDirectoryCreationAllowed(boolean directoryCreationAllowed) {
            this.directoryCreationAllowed = directoryCreationAllowed;
        }

        public boolean isDirectoryPurgingAllowed() {
            return directoryPurgingAllowed;
        }

        public void setDirectoryPurgingAllowed(boolean directoryPurgingAllowed) {
            this.directoryPurgingAllowed = directoryPurgingAllowed;
        }

        public boolean isFileReadingAllowed() {
            return fileReadingAllowed;
        }

        public void setFileReadingAllowed(boolean fileReadingAllowed) {
            this.fileReadingAllowed = fileReadingAllowed;
        }

        public boolean isFileWritingAllowed() {
            return fileWritingAllowed;
        }

        public void setFileWritingAllowed(boolean fileWritingAllowed) {
            this.fileWritingAllowed = fileWritingAllowed;
        }
    }
}
