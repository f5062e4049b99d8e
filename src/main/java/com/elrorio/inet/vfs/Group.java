package com.elrorio.inet.vfs;

/**
 * A group of accounts: its name and the resources (virtual folders) its members share.
 */
public class Group {

    private String name;
    /**
     * Starts empty, not null, so callers can loop over it without a check.
     */
    private VirtualFileDescriptor[] resources = new VirtualFileDescriptor[0];

    public Group() {
    }

    /**
     * The resources array is stored as given, so caller and group share it.
     */
    public Group(String name, VirtualFileDescriptor[] resources) {
        this.name = name;
        this.resources = resources;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public VirtualFileDescriptor[] getResources() {
        return resources;
    }

    public void setResources(VirtualFileDescriptor[] resources) {
        this.resources = resources;
    }
}
