/*
 * Mutable set of ten independent boolean file flags, each false until set. The copy constructor
 * copies all ten flags field by field. FileAttributes relies on it to keep its own copy on both
 * set and get. The other constructor leaves every flag false.
 */
package com.elrorio.inet.ftp;

public final class ListingOptions {

    private boolean readable;
    private boolean writable;
    private boolean executable;
    private boolean hidden;
    private boolean system;
    private boolean archive;
    private boolean compressed;
    private boolean encrypted;
    private boolean deleted;
    private boolean temporary;

    public ListingOptions() {
    }

    /**
     * Dereferences other directly, so passing null throws NullPointerException; any new flag must
     * also be copied here, or copies will silently drop it.
     */
    public ListingOptions(ListingOptions other) {
        readable = other.readable;
        writable = other.writable;
        executable = other.executable;
        hidden = other.hidden;
        system = other.system;
        archive = other.archive;
        compressed = other.compressed;
        encrypted = other.encrypted;
        deleted = other.deleted;
        temporary = other.temporary;
    }

    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public boolean isExecutable() {
        return executable;
    }

    public void setExecutable(boolean executable) {
        this.executable = executable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public boolean isArchive() {
        return archive;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }
}
