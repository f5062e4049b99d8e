/*
 * Joins several root VirtualFiles into one tree. Lookups, listings and directory changes all go
 * through getFile, which resolves the pathname against the current root's path. It then hands the
 * result to the root with the longest path that contains it. The current root is the one mutable
 * field: it starts as the first root and is replaced by changeDirectory. Listings add, as
 * directory entries, the roots that lie directly below the listed path.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

public class CompositeFileSystem implements VirtualFileSystem {

    private final VirtualFile[] roots;
    private VirtualFile currentRoot;

    /**
     * The array is copied so the caller cannot alter the roots later; at least one root is needed,
     * because element 0 is read at once.
     */
    public CompositeFileSystem(VirtualFile... roots) {
        this.roots = roots.clone();
        currentRoot = this.roots[0];
    }

    public CompositeFileSystem(Collection<VirtualFile> roots) {
        this(roots.toArray(new VirtualFile[roots.size()]));
    }

    public VirtualFile[] getRoots() {
        return roots.clone();
    }

    public VirtualFile getRoot() {
        return currentRoot;
    }

    public void changeDirectory(String pathname) throws VirtualFileLookupException {
        VirtualFile directory = getFile(pathname);
        // A target that resolves but is not a directory leaves the current root unchanged and
        // fails with the pathname as given.
        if (!directory.isDirectory()) {
            throw new VirtualFileLookupException(pathname);
        }
        
        currentRoot = directory;
    }

    public Collection<FileInfo> listFiles(String pathname) throws VirtualFileLookupException, VirtualFileIoException {
        VirtualFile file = getFile(pathname);
        // The filter comes from the resolved entry's access permissions; the overload then
        // resolves the same pathname a second time.
        return listFiles(pathname, new ListingPermissionFilter(file.getAccessPermissions()));
    }

    public Collection<FileInfo> listFiles(String pathname, FileInfo.Filter filter) throws VirtualFileLookupException, VirtualFileIoException {
        VirtualFile file = getFile(pathname);

        try {
            Set<FileInfo> result = CollectionTools.newLinkedSet();
            collectSubdirs(file.getPath(), filter, result);
            CollectionTools.add(result, file.listFiles(filter));
            return result;
        } catch (Exception e) {
            throw new VirtualFileIoException(e);
        }
    }

    public VirtualFile getFile(String pathname) throws VirtualFileLookupException {
        // resolvePath yields null when a segment is not a valid name; an empty pathname gives the
        // top of the tree rather than the current root.
        String resolvedPath = PathTools.resolvePath(currentRoot.getPath(), pathname);
        if (resolvedPath == null) {
            throw new VirtualFileLookupException(pathname);
        }
        VirtualFile root = findRootFor(resolvedPath);
        return root.resolve(resolvedPath);
    }

    @Override
    public String toString() {
        return encodedStrings[0] + Arrays.asList(roots) +
               encodedStrings[1] + currentRoot + '}';
    }

    private VirtualFile findRootFor(String pathname) throws VirtualFileLookupException {
        VirtualFile nearest = null;
        int longestPathLength = -1;

        for (VirtualFile root : roots) {
            // Example: if roots /a and /a/b both contain /a/b/c, /a/b wins because its path is
            // longer; on equal lengths the strict comparison keeps the earlier root. A denied
            // winner fails the lookup instead of falling back to a shorter root.
            if (root.containsPath(pathname) && longestPathLength < root.getPath().length()) {
                nearest = root;
                longestPathLength = root.getPath().length();
            }
        }

        if (nearest == null || nearest.isDenied()) {
            throw new VirtualFileLookupException(pathname);
        }

        return nearest;
    }

    private void addRootEntry(VirtualFile root, Collection<FileInfo> listing) {
        FileInfo rootFileInfo = root.getFileInfo();
        rootFileInfo.setName(PathTools.currentDirName());
        listing.add(rootFileInfo);
    }

    private void collectSubdirs(String dir, FileInfo.Filter filter, Collection<FileInfo> listing) {
        for (VirtualFile root : roots) {
            String rootPath = root.getPath();
            // Example: listing /a with roots /a and /a/b skips /a itself and adds /a/b, whose
            // parent is /a; its type is set to 'd' before the filter sees it.
            if (!rootPath.equals(dir) && PathTools.parentOf(rootPath).equals(dir)) {
                FileInfo rootFileInfo = root.getFileInfo();
                rootFileInfo.setType('d');
                if (filter.accepts(rootFileInfo)) {
                    listing.add(rootFileInfo);
                }
            }
        }
    }

    private static final String[] encodedStrings = {
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars(""))
    };

    private static char[] scrambleChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 4;
        }
        return chars;
    }

    private static String unscrambleString(char[] data) {
        char[] chars = data;
        for (int i = 0, n = data.length; i < n; i++) {
            switch (i % 5) {
                case 0: chars[i] ^= 24; break;
                case 1: chars[i] ^= 62; break;
                case 2: chars[i] ^= 56; break;
                case 3: chars[i] ^= 33; break;
                default: chars[i] ^= 4;
            }
        }
        return new String(chars).intern();
    }

}
