/*
 * Holds a sorted copy of one directory listing for a view and answers questions about the current
 * directory. The constructor starts with an empty listing, setFileListing copies and sorts the
 * given entries by a sort token, and getCurrentDirListing hands back a filtered copy on each call.
 * The current directory is the root of the file session's file system.
 */
package com.elrorio.inet.mft.transport.web.storage.http;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * View helper exposing the sorted listing of the current directory to the views.
 *
 */
@SuppressObfuscation
public class ViewHelper {

    private RequestContext requestContext;
    private FileSession operationContext;

    /**
     * Starts as an immutable empty list and is replaced by a mutable copy in setFileListing, so
     * sorting never touches the caller's collection.
     */
    private List<VirtualFileVO> fileListing;

    public ViewHelper(RequestContext requestContext, FileSession operationContext) {
        Assert.notNull(requestContext);
        this.requestContext = requestContext;
        Assert.notNull(operationContext);
        this.operationContext = operationContext;

        this.fileListing = Collections.emptyList();
    }

    public void setFileListing(Collection<VirtualFileVO> fileListing, SortOrderToken sortOrder) {
        Assert.notNull(fileListing);
        this.fileListing = new ArrayList<VirtualFileVO>(fileListing);
        // sortOrder is dereferenced without a null check, so a null token fails here after the
        // copy is already stored.
        sortFileListing(sortOrder.getColumn(), sortOrder.isAscending());
    }

    public Collection<VirtualFileVO> getCurrentDirListing() {
        // Filtering runs on every call, so the entry named PathTools.currentDirName() never
        // reaches the view while the stored list keeps it.
        return Algorithms.copy(FilterIterator.iterator(fileListing, new ListingFilter()));
    }

    public String getCurrentDir() {
        return operationContext.fileSystem.getRoot().getPath();
    }

    public boolean isCurrentDirRoot() {
        return PathTools.isRootOrEmpty(getCurrentDir());
    }

    @SuppressWarnings("unchecked")
    private void sortFileListing(int sortColumn, boolean isAscending) {
        // Column 1 sorts by name, 2 by size and 3 by date; any other value keeps the incoming
        // order.
        switch (sortColumn) {
            case 1:
                Collections.sort(fileListing, new VirtualFileVO.NameComparator());
                break;
            case 2:
                Collections.sort(fileListing, new VirtualFileVO.SizeComparator());
                break;
            case 3:
                Collections.sort(fileListing, new VirtualFileVO.DateComparator());
                break;
            default:
                break;
        }
        // Directories and files are reversed as two separate blocks, so directories stay on top.
        // For example, [dirA, dirB, f(10), f(20)] sorted by size descending becomes [dirB, dirA,
        // f(20), f(10)].
        if (!isAscending) {
            // Get number of directories
            int dirsLength = 0;
            // Counts the leading run of directories: each directory step sets dirsLength to the
            // count so far, and the loop stops at the first file.
            for (int i = 0; i < fileListing.size() && fileListing.get(i).isDirectory(); dirsLength = ++i) {
            }
            Collections.reverse(fileListing.subList(0, dirsLength));
            Collections.reverse(fileListing.subList(dirsLength, fileListing.size()));
        }
    }

    private class ListingFilter extends UnaryPredicate<VirtualFileVO> {
        @Override
        public boolean evaluate(VirtualFileVO x) {
            return !PathTools.currentDirName().equals(x.getName());
        }
    }

}
