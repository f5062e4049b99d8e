/*
 * Builds a tree of a local directory. asTree reads the root into a Directory holding its plain
 * files, wraps it in a Tree, then recurses into each sub-directory, adding it as a leaf of its
 * parent. A set of canonical paths shared through the recursion holds the current chain of
 * ancestors, so a link back up that chain is not followed.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.collections.Tree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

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
        addSubdirectories(tree, new HashSet<File>());
    }

    /**
     * Each path is added before the loop and removed after it, so the set holds only the current
     * root-to-node chain. A directory reached twice through sibling links is still added, but one
     * that loops back to an ancestor is skipped.
     */
    private static void addSubdirectories(Tree<Directory<File>> tree, Set<File> ancestors) {
        File[] entries = tree.value().path.listFiles();
        // listFiles gives null for an unreadable path or a non-directory, and such a node stays a
        // leaf.
        if (entries == null) {
            return;
        }
        File self = canonical(tree.value().path);
        ancestors.add(self);
        for (File entry : entries) {
            if (entry.isDirectory() && !ancestors.contains(canonical(entry))) {
                addSubdirectories(tree.addLeaf(read(entry)), ancestors);
            }
        }
        ancestors.remove(self);
    }

    /**
     * Falls back to the absolute path when canonicalisation throws, so the ancestor check can
     * still compare paths, though links are then left unresolved.
     */
    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file.getAbsoluteFile();
        }
    }

    private static Directory<File> read(File directory) {
        Collection<File> files = new ArrayList<File>();
        File[] entries = directory.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                // Keeps only plain files. Sub-directories are added by addSubdirectories, so they
                // are not listed here.
                if (entry.isFile()) {
                    files.add(entry);
                }
            }
        }
        return new Directory<File>(directory, files);
    }
}
