/*
 * A descriptor for a remote entry in a virtual file system, which adds a display name to the path,
 * permission and flag data kept by its VirtualFileDescriptor base. Visitors that implement the
 * nested Handler receive it through accept. copy builds a separate descriptor through the copy
 * constructor. Identity is the pair of path and name, which equals and hashCode both use.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileMarker;
import com.elrorio.util.Assert;

public final class VirtualRemoteFileDescriptor extends VirtualFileDescriptor<VirtualRemoteFileDescriptor.Handler> {
    /**
     * Set through setName by the full constructor, but the no-argument constructor assigns it
     * directly and skips that check.
     */
    private String name;
    public static boolean flag;

    public VirtualRemoteFileDescriptor(String path, AccessPermissions permissions, boolean secured, boolean denied, boolean indexable, String name) {
        super(path, permissions, secured, denied, indexable);
        setName(name);
    }

    public VirtualRemoteFileDescriptor() {
        name = "";
    }

    /**
     * Passes every base-class value and the name back through the full constructor, so the copy's
     * name goes through setName's check again.
     */
    public VirtualRemoteFileDescriptor(VirtualRemoteFileDescriptor descriptor) {
        this(descriptor.getPath(), descriptor.getAccessPermissions(), descriptor.isSecured(),
                descriptor.isDenied(), descriptor.isIndexable(), descriptor.name);
    }

    @Override
    public void accept(Handler handler) throws Exception {
        handler.handle(this);
    }

    public VirtualRemoteFileDescriptor copy() {
        return new VirtualRemoteFileDescriptor(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VirtualRemoteFileDescriptor that = (VirtualRemoteFileDescriptor) o;

        // Equality and hashCode use the same two fields, so equal descriptors always hash alike.
        if (!path.equals(that.path)) {
            return false;
        }

        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int result = path.hashCode();
        // Example: a path hash of 1 and a name hash of 2 give 31 * 1 + 2 = 33.
        result = 31 * result + name.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Only the name is printed, so two descriptors with different paths can print the same
        // text.
        return name;
    }

    public interface Handler extends VirtualFileMarker {
        void handle(VirtualRemoteFileDescriptor descriptor) throws Exception;
    }
}
