/*
 * FileFilter2 link that sorts the list with a comparator before passing it along the chain. The
 * constructors without a comparator use FileInfoNameComparator, and those without next make this
 * the last link.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortingFileFilter extends FileFilter2 {
    /**
     * The null check in the main constructor means applyFilter never sorts with a null comparator.
     */
    final private Comparator<FileInfo> comparator;

    public SortingFileFilter(Comparator<FileInfo> comparator, FileFilter2 next) {
        super(next);
        Assert.notNull(comparator);
        this.comparator = comparator;
    }

    public SortingFileFilter(FileFilter2 next) {
        this(new FileInfoNameComparator(), next);
    }

    public SortingFileFilter(Comparator<FileInfo> comparator) {
        this(comparator, null);
    }

    public SortingFileFilter() {
        this(new FileInfoNameComparator());
    }

    @Override
    protected List<FileInfo> applyFilter(List<FileInfo> infos) {
        // Sorts the caller's list in place and returns that same list; an unmodifiable list makes
        // Collections.sort throw UnsupportedOperationException. The sort is stable, so entries
        // that compare equal keep their order.
        Collections.sort(infos, comparator);
        return infos;
    }
}
