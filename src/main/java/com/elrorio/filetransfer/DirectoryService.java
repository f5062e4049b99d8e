package com.elrorio.filetransfer;

import com.elrorio.util.collections.Tree;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Reads a local directory as a tree of directories, each with the files that it holds.
 */
public class DirectoryService {

    /**
     * A directory and the plain files directly in it.
     */
    public static class Directory<T> {

        public final T path;
        public final Collection<T> files;

        public Directory(T path, Collection<T> files) {
            this.path = path;
            this.files = files;
        }
    }

    /** The directory with its files, and its sub-directories as leafs, recursively. */
    public static Tree<Directory<File>> asTree(File directory) {
        Tree<Directory<File>> tree = Tree.treeFor(read(directory));
        addSubdirectories(tree);
        return tree;
    }

    private static void addSubdirectories(Tree<Directory<File>> tree) {
        File[] entries = tree.value().path.listFiles();
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            if (entry.isDirectory()) {
                addSubdirectories(tree.addLeaf(read(entry)));
            }
        }
    }

    private static Directory<File> read(File directory) {
        Collection<File> files = new ArrayList<File>();
        File[] entries = directory.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (entry.isFile()) {
                    files.add(entry);
                }
            }
        }
        return new Directory<File>(directory, files);
    }
}
