package com.elrorio;

import java.util.Comparator;

/**
 * Orders {@link RemoteFile} entries by name.
 */
public class ObjectNameComparator implements Comparator {

    public int compare(Object first, Object second) {
        // Both arguments must be RemoteFile, or a ClassCastException is thrown; names compare
        // case-sensitively.
        return ((RemoteFile) first).getName().compareTo(((RemoteFile) second).getName());
    }
}
