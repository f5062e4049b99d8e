/*
 * Puts directories ahead of non-directories, then orders entries by name in natural String order
 * within each group.
 */
package com.elrorio.inet;

import java.util.Comparator;

public class PriorityComparator implements Comparator<FileEntry2> {
    public int compare(FileEntry2 obj1, FileEntry2 obj2) {
        if (obj1.isDirectory() && !obj2.isDirectory()) return -1;
        if (obj2.isDirectory() && !obj1.isDirectory()) return 1;
        return obj1.name.compareTo(obj2.name);
    }
}
