/*
 * Orders FileInfo entries so that every entry of type 'd' comes before all others, and sorts by
 * name ignoring case within each group; names differing only in case compare as 0.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.FileInfo;

import java.util.Comparator;

public class FileInfoNameComparator implements Comparator<FileInfo> {

    public int compare(FileInfo one, FileInfo another) {
        int oneType = one.getType();
        int anotherType = another.getType();
        if (oneType == 'd' && anotherType != 'd') {
            return -1;
        } else if (oneType != 'd' && anotherType == 'd') {
            return 1;
        }
        return one.getName().compareToIgnoreCase(another.getName());
    }
}
