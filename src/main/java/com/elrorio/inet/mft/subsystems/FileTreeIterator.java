/*
 * Iterates depth-first over the entries below a directory, not including the directory itself, and
 * returns each entry as a FileEntry2 before its children (pre-order). A stack saves each parent's
 * remaining siblings while a subdirectory's listing is walked. Without the recursive flag, only
 * direct children are returned.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.CollectionTools;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public class FileTreeIterator implements Iterator<FileEntry2> {

    /**
     * Each element holds the siblings still to be visited at one parent level.
     */
    private final Stack<Queue<File>> directoryStack;
    private final boolean recursive;

    private Queue<File> currentQueue;

    public FileTreeIterator(File file, boolean flag) {
        this.directoryStack = new Stack<Queue<File>>();
        this.recursive = flag;
        listChildren(file);
    }

    public boolean hasNext() {
        // Only correct because enterDirectory pops exhausted levels, so an empty current queue
        // means the whole walk is done.
        return !currentQueue.isEmpty();
    }

    public FileEntry2 next() {
        // Queue.remove throws NoSuchElementException once the walk is finished.
        File file = currentQueue.remove();
        // Entering the directory before returning lets hasNext see its children; an empty
        // subdirectory falls straight back to the parent's queue.
        enterDirectory(file);
        return new FileEntry2(file);
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    private void listChildren(File file) {
        File files[] = file.listFiles();
        // listFiles gives null for a non-directory or an I/O error, which becomes an empty level.
        currentQueue = files != null ? (Queue)CollectionTools.list(files) : new LinkedList<File>();
    }

    private void enterDirectory(File file) {
        int i = FileEntry2.stopFlag;
        if (file.isDirectory() && recursive) {
            directoryStack.push(currentQueue);
            listChildren(file);
        }
        // Return to the parent directory's remaining entries once the current level is exhausted.
        while (!hasNext() && !directoryStack.isEmpty()) {
            currentQueue = directoryStack.pop();
            if (i != 0)
                break;
        }
    }
}
