/*
 * Holds the metadata known for one file, keyed by a path that is fixed and must be non-null when
 * the object is built. Every other field starts as null and is set independently through its
 * setter. Options and the free-form attribute map are copied on the way in or out, so callers
 * never share those objects with this instance.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents file attributes.
 *
 */
public final class FileAttributes {
    private String path;
    /**
     * Uses Long rather than long so that null can mean the size was never set.
     */
    private Long size;
    private Date modified;
    private Date created;
    private Keyword permissions;
    private String owner;
    /**
     * Stored as a private copy so that later changes to the caller's ListingOptions do not show up
     * here.
     */
    private ListingOptions options;
    private String group;
    private String linkTarget;
    private String checksum;
    /**
     * Raw map of name to String values; getAttribute casts every value back to String.
     */
    private Map    attributes;

    /**
     * Creates a new instance initialized with path.
     * @param path - the file path
     */
    public FileAttributes(String path){
        Assert.notNull(path);
        this.path = path;
        attributes = new HashMap();
    }

    public String getPath() { return path; }

    public Long getSize() { return size; }

    public void setSize(Long size) { this.size = size; }

    public Date getModified() { return modified; }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public Date getCreated() { return created; }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Keyword getPermissions() {
        return permissions;
    }

    public void setPermissions(Keyword permissions) {
        this.permissions = permissions;
    }

    public String getOwner() { return owner; }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Returns a fresh copy on each call, or null when no options were set.
     */
    public ListingOptions getOptions() {
        return options != null ? new ListingOptions(options) : null;
    }

    public void setOptions(ListingOptions options) {
        this.options = options != null ? new ListingOptions(options) : null;
    }

    public String getGroup() { return group; }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getLinkTarget() { return linkTarget; }

    public void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }

    public String getChecksum() { return checksum; }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getAttribute(String name) { return (String)  attributes.get(name); }

    public void putAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /**
     * Returns a snapshot copy, so putting entries into the returned map does not change this
     * object.
     */
    public Map getAttributes() { return new HashMap(attributes); }

}
