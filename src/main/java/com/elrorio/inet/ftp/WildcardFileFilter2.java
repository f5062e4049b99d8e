/*
 * Keeps the files whose name is accepted by a Wildcard, and passes an optional parent filter up to
 * FileFilter2.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.Wildcard;

import java.util.Iterator;
import java.util.List;

public class WildcardFileFilter2 extends FileFilter2 {
    private final Wildcard wildcard;

    public WildcardFileFilter2(Wildcard wildcard, FileFilter2 parent) {
        super(parent);
        // A null wildcard is rejected at construction instead of failing later inside applyFilter.
        Assert.notNull(wildcard);
        this.wildcard = wildcard;
    }

    public WildcardFileFilter2(Wildcard wildcard) {
        this(wildcard, null);
    }

    @Override
    protected List<FileInfo> applyFilter(List<FileInfo> files) {
        // Builds a new list and leaves the input list unchanged; the order of matching files is
        // preserved.
        List out = CollectionTools.newLinkedList();
        for (Iterator iterator = files.iterator(); iterator.hasNext();) {
            FileInfo file = (FileInfo) iterator.next();
            if(wildcard.matches(file.getName())) {
                out.add(file);
            }
        }
        return out;
    }
}
