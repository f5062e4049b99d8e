/*
 * Static helpers that build a virtual file system for a login or for a group through FileFactory,
 * then walk it depth-first to collect indexable entries. findFiles starts at each root of the file
 * system and delegates to collectFiles. collectFiles lists a directory, recurses into
 * subdirectories and adds the files it finds to the collection passed down, so one collection
 * gathers the results of the whole walk.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.subsystems.FileFactory;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class FileCollector {

    private FileCollector() {
    }

    public static Collection<VirtualFile> findFiles(VirtualFileSystem fs) throws Exception {
        int isIndexing = SearchingService.loopBreakFlag;
        Set<VirtualFile> files = CollectionTools.newSet();

        VirtualFile[] roots = fs.getRoots();

        for (VirtualFile root : roots) {
            collectFiles(root, fs, files);
            if (isIndexing != 0){
                break;
            }

        }
        return files;
    }

    public static void collectFiles(VirtualFile file, VirtualFileSystem fs, Collection<VirtualFile> files) throws Exception {
        int defaultFlag = SearchingService.loopBreakFlag;
        for (FileInfo info : fs.listFiles(file.getPath())) {

            // Skips the current and parent directory entries a listing can contain; without this
            // the recursion would keep revisiting the same directories.
            if (PathTools.currentDirName().equals(info.getName()) || PathTools.parentDirName().equals(info.getName())) {
                continue;
            }
            VirtualFile curr = fs.getFile(file.resolve(info.getName()).getPath());
            // A non-indexable directory is skipped along with its whole subtree, since the
            // recursion is never entered for it.
            if (!curr.isIndexable()) {
                continue;
            }
            if (curr.isDirectory()) {
                collectFiles(curr, fs, files);
                if (defaultFlag != 0)
                files.add(curr);
            } else {
                files.add(curr);
            }
                if (defaultFlag != 0){
                    break;
                }
        }
    }

    public static VirtualFileSystem createFileSystem(String login, VirtualFileDescriptor[] resources, FileFactory vfsFactory) throws Exception {
        // Account file systems get the resources and an empty group list; group file systems below
        // get a single group and no resources.
        return vfsFactory.createFile(resources, Collections.<Group>emptyList(), login, "", "");
    }

    public static VirtualFileSystem createGroupFileSystem(Group group, FileFactory vfsFactory) throws Exception {
        return vfsFactory.createFile(new VirtualFileDescriptor[0], CollectionTools.list(new Group[]{group}), "", "", "");
    }

}
