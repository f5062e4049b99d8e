/*
 * Base for virtual files that fixes the path, permissions and flags from a descriptor when it is
 * built. Name, containment and identity answers then come from the normalized path alone.
 * Subclasses supply the storage behaviour; everything here works purely on path strings.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

public abstract class AbstractVirtualFile<V extends Visitable.VisitorBase> implements VirtualFile<V> {

    protected final String path;
    protected final AccessPermissions permissions;
    protected final boolean secured;
    protected final boolean denied;
    protected boolean indexable;

    protected AbstractVirtualFile(VirtualFileDescriptor descriptor) {
        // The descriptor path is resolved against the empty root, so containment checks compare
        // normalized forms.
        path = PathTools.resolvePath(PathTools.emptyPath(), descriptor.getPath());
        Assert.notNull(descriptor.getAccessPermissions());
        this.permissions = descriptor.getAccessPermissions();
        this.secured = descriptor.isSecured();
        this.denied = descriptor.isDenied();
        this.indexable = descriptor.isIndexable();
    }

    public String getName() {
        return PathTools.baseName(path);
    }

    public String getPath() {
        return path;
    }

    public AccessPermissions getAccessPermissions() {
        // Each call returns a new AccessPermissions instance, so callers never hold the stored
        // field itself.
        return new AccessPermissions(permissions);
    }

    public boolean isSecured() {
        return secured;
    }

    public boolean isDenied() {
        return denied;
    }

    public boolean isIndexable() {
        return indexable;
    }

    public boolean contains(VirtualFile virtualFile) {
        // The appended separator stops a sibling that shares a prefix from matching, so "/ab" is
        // not inside "/a". The other file's path is compared as given.
        return path.equals(virtualFile.getPath()) || virtualFile.getPath().startsWith(path + PathTools.separator());
    }

    public boolean containsPath(String fullPath) {
        // Unlike contains, this normalizes the argument first, the same way the constructor
        // normalizes its own path.
        String newPath = PathTools.resolvePath(PathTools.emptyPath(), fullPath);
        return path.equals(newPath) || newPath.startsWith(path + PathTools.separator());
    }

    public boolean isSameFile(VirtualFile virtualFile) {
        return path.equals(virtualFile.getPath());
    }

    public String toString() {
        return path;
    }
}
