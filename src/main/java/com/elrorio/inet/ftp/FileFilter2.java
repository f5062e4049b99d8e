/*
 * Chain of filters over FileInfo lists. filter runs this link's applyFilter, then passes that
 * result to the next link, if there is one. The base applyFilter returns its input unchanged, so
 * subclasses override it to sort or select entries.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.FileInfo;

import java.util.List;

public class FileFilter2 {

    private FileFilter2 next;

    public FileFilter2(FileFilter2 next) {
        setNext(next);
    }

    public FileFilter2() {
    }

    public FileFilter2 getNext() {
        return next;
    }

    public void setNext(FileFilter2 next) {
        this.next = next;
    }

    public List<FileInfo> filter(List<FileInfo> infos) {
        List<FileInfo> list = applyFilter(infos);
        // The recursion stops at the first link whose next is null.
        return next != null ? next.filter(list) : list;
    }

    protected List<FileInfo> applyFilter(List<FileInfo> infos) {
        return infos;
    }

}
