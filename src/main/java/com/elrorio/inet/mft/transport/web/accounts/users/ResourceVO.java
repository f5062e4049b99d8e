/*
 * Turns a virtual file descriptor into a flat view object for the user-accounts web layer, copying
 * its path, permissions and flags and filling in local-only or remote-only fields depending on the
 * descriptor's runtime class. The id is an MD5 hash of the descriptor path, and the nested Finder
 * hashes each candidate's path the same way, so a view's id can be matched back to its descriptor.
 * Converter plugs valueOf into collection algorithms, and PathFinder matches descriptors by exact
 * path instead.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

@SuppressObfuscation
public class ResourceVO {

    /**
     * Final and set only by a constructor: the MD5 hash of the descriptor path for converted
     * resources, or the empty string for the public no-argument constructor.
     */
    private final String id;
    private String path;
    private String target;
    private AccessPermissionsVO permissions;

    private boolean local;
    private boolean remote;
    private boolean createIfNotExists;    //this stored on virtual local file descriptor
    private boolean includeInSearchIndex; //this stored on virtual local file descriptor
    private boolean pgpEncryptUploads;    //this stored on virtual local file descriptor
    private boolean dlpEnabled;           //this stored on virtual local file descriptor

    private boolean secured;              //this stored on virtual file descriptor
    private boolean denied;               //this stored on virtual file descriptor

    /**
     * Builds a view through the private constructor, so every field not set here keeps its Java
     * default. A descriptor that is neither local nor remote leaves both local and remote false
     * and target null.
     */
    public static ResourceVO valueOf(VirtualFileDescriptor descriptor) {
        ResourceVO result = new ResourceVO(generateId(descriptor));
        // A root or empty descriptor path is shown as the bare separator, so callers never receive
        // an empty path.
        result.path = PathTools.isRootOrEmpty(descriptor.getPath()) ? PathTools.separator() : descriptor.getPath();
        result.permissions = AccessPermissionsVO.valueOf(descriptor.getAccessPermissions());
        result.secured = descriptor.isSecured();
        result.denied = descriptor.isDenied();

        // isAssignableFrom also accepts subclasses of the local descriptor type. The local branch
        // is tested first, so a class that matched both types would be treated as local.
        if (VirtualLocalFileDescriptor.class.isAssignableFrom(descriptor.getClass())) {
            VirtualLocalFileDescriptor local = (VirtualLocalFileDescriptor) descriptor;

            result.local = true;
            result.remote = false;
            result.target = local.getRealPath();

            result.createIfNotExists = local.getCreateIfNotExists();
            result.includeInSearchIndex = local.isIndexable();
            result.pgpEncryptUploads = local.getPgpEncryption().isEnabled();
            result.dlpEnabled = local.getDataLossPrevention().isEnabled();
        } else if (VirtualRemoteFileDescriptor.class.isAssignableFrom(descriptor.getClass())) {
            result.local = false;
            result.remote = true;
            result.target = ((VirtualRemoteFileDescriptor) descriptor).getName();

            result.createIfNotExists = false;
            result.includeInSearchIndex = false;
            result.pgpEncryptUploads = false;
            result.dlpEnabled = false;
        }

        return result;
    }

    /**
     * Hashing the path makes the id stable across conversions of the same path; Finder relies on
     * this to match an id back to its descriptor.
     */
    private static String generateId(VirtualFileDescriptor vfd) {
        return new MD5(vfd.getPath()).getHash();
    }

    /**
     * Defaults for a resource that is not yet saved: an empty id, local, created on demand,
     * indexed, no PGP, and default access permissions. Path and target stay null.
     */
    public ResourceVO() {
        id = "";
        local = true;
        createIfNotExists = true;
        includeInSearchIndex = true;
        pgpEncryptUploads = false;
        permissions = AccessPermissionsVO.valueOf(new AccessPermissions());
    }

    /**
     * Rejects an id that Assert.isValidString considers invalid, so converted resources always
     * carry a usable hash.
     */
    private ResourceVO(String id) {
        Assert.isValidString(id);

        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getTarget() {
        return target;
    }

    public AccessPermissionsVO getPermissions() {
        return permissions;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isRemote() {
        return remote;
    }

    public boolean isCreateIfNotExists() {
        return createIfNotExists;
    }

    public boolean isIncludeInSearchIndex() {
        return includeInSearchIndex;
    }

    public boolean isPgpEncryptUploads() {
        return pgpEncryptUploads;
    }

    public boolean isDlpEnabled() {
        return dlpEnabled;
    }

    public boolean isSecured() {
        return secured;
    }

    public boolean isDenied() {
        return denied;
    }

    /**
     * Adapts valueOf to the functor API so arrays of descriptors can be mapped in a single call,
     * as UserVO.valueOf does.
     */
    public static class Converter extends UnaryFunction<VirtualFileDescriptor, ResourceVO> {

        @Override
        public ResourceVO evaluate(VirtualFileDescriptor vfd) {
            return valueOf(vfd);
        }

    }

    /**
     * Matches a descriptor whose path equals the given string exactly, with no root normalisation;
     * so a root descriptor whose path is empty is not matched by the separator string.
     */
    public static class PathFinder extends UnaryPredicate<VirtualFileDescriptor> {

        private final String path;

        public PathFinder(String path) {
            Assert.notNull(path);

            this.path = path;
        }

        @Override
        public boolean evaluate(VirtualFileDescriptor vfd) {
            return path.equals(vfd.getPath());
        }

    }

    /**
     * Matches a descriptor by hashing its path on every evaluation and comparing the hash with the
     * stored id.
     */
    public static class Finder extends UnaryPredicate<VirtualFileDescriptor> {

        private final String id;

        public Finder(String id) {
            Assert.notNull(id);

            this.id = id;
        }

        @Override
        public boolean evaluate(VirtualFileDescriptor vfd) {
            return id.equals(generateId(vfd));
        }

    }

}
