package com.elrorio.filetransfer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * This class will sort a list of file objects.
 */
public class FileTransferRemoteSort {

    /**
     * The enumeration of FileTransferRemoteFile(s).
     */
    private Enumeration data;

    /**
     * The current sort direction.
     */
    private boolean ascending;

    /**
     * The comparator used to sort the file list.
     */
    private FileTransferRemoteComparator comparator;

    /**
     * Constructor.
     *
     * @param data       the data to sort.
     * @param comparator the comparator to sort against.
     */
    public FileTransferRemoteSort(Enumeration data,
                                  FileTransferRemoteComparator comparator) {
        ascending = true;
        this.data = data;
        this.comparator = comparator;
    }

    /**
     * Gets the comparator to sort the list with.
     *
     * @return the comparator to sort the list with.
     */
    public FileTransferRemoteComparator getComparator() {
        return comparator;
    }

    /**
     * Changes the comparator to sort the list with.
     *
     * @param comparator the comparator to change to sort the list against.
     */
    public void setComparator(FileTransferRemoteComparator comparator) {
        this.comparator = comparator;
    }

    public void setAscendent(boolean ascending) {
        this.ascending = ascending;
        comparator.setAscendent(ascending);
    }

    /**
     * Gets the ascending sort direction.
     *
     * @return the ascending sort direction.
     */
    public boolean isAscendent() {
        return ascending;
    }

    /**
     * Sets the data to sort.
     *
     * @param data the data to sort.
     */
    public void setData(Enumeration data) {
        this.data = data;
    }

    /**
     * Gets the data to sort.
     *
     * @return the data to sort.
     */
    public Enumeration getData() {
        return data;
    }

    /**
     * Performs the sort on the data.  Directories are first, then links then
     * files.
     *
     * @return the result of the sort.
     */
    public Enumeration sort() {
        List list = toList(data);
        List dirs = filterFiles(list, true, false);
        List links = filterFiles(list, false, true);
        List files = filterFiles(list, false, false);

        Collections.sort(dirs, comparator);
        Collections.sort(links, comparator);
        Collections.sort(files, comparator);

        list = new ArrayList();

        if (ascending) {
            list.addAll(dirs);
            list.addAll(links);
            list.addAll(files);
        } else {
            list.addAll(files);
            list.addAll(links);
            list.addAll(dirs);
        }

        data = Collections.enumeration(list);

        return data;
    }

    /**
     * Converts the enumeration to a list.
     *
     * @param data the enumeration to convert.
     * @return the converted list.
     */
    private List toList(Enumeration data) {
        List list = new ArrayList();

        while (data.hasMoreElements()) {
            list.add(data.nextElement());
        }

        return list;
    }

    /**
     * Filter out either the directories or the files.
     *
     * @param data the list to filter files from.
     * @param dir  whether the list to return should be comprised of directories
     *             or files.
     * @param link whether the list to return should be comprised of links or
     *             files.
     * @return the filtered list.
     */
    private List filterFiles(List data, boolean dir, boolean link) {
        Iterator iter = data.iterator();
        List filteredData = new ArrayList();

        while (iter.hasNext()) {
            FileTransferRemoteFile file = (FileTransferRemoteFile) iter.next();

            if ((file.isDirectory() && dir)) {
                filteredData.add(file);
            } else if ((file.isLink() && link)) {
                filteredData.add(file);
            } else if (!file.isDirectory() && !file.isLink() && !dir && !link) {
                filteredData.add(file);
            }
        }

        return filteredData;
    }

    /**
     * This remoteFile name comparator is used to sort the remoteFile list in
     * alphabetical order.
     */
    public static class FileNameComparator extends FileTransferRemoteComparator {
        @Override
        public int compare(Object o1, Object o2) {
            FileTransferRemoteFile f1 = (FileTransferRemoteFile) o1;
            FileTransferRemoteFile f2 = (FileTransferRemoteFile) o2;
            int result = 0;
            String name1 = f1.getFilename();
            String name2 = f2.getFilename();

            result = name1 == null && name2 == null ? 0 : name1.compareToIgnoreCase(name2);

            if (!isAscendent) {
                result = -result;
            }

            return result;
        }
    }

    /**
     * This remoteFile date comparator is used to sort the remoteFile list in a
     * date order.
     */
    public static class FileDateComparator extends FileTransferRemoteComparator {
        @Override
        public int compare(Object o1, Object o2) {
            FileTransferRemoteFile f1 = (FileTransferRemoteFile) o1;
            FileTransferRemoteFile f2 = (FileTransferRemoteFile) o2;
            int result = 0;
            Date name1 = f1.getFileDate();
            Date name2 = f2.getFileDate();
            result = name1 == null && name2 == null ? 0 : name1.compareTo(name2);

            if (!isAscendent) {
                result = -result;
            }

            return result;
        }
    }

    /**
     * This remoteFile size comparator is used to sort the remoteFile list in a
     * size order.
     */
    public static class FileSizeComparator extends FileTransferRemoteComparator {
        @Override
        public int compare(Object o1, Object o2) {
            FileTransferRemoteFile f1 = (FileTransferRemoteFile) o1;
            FileTransferRemoteFile f2 = (FileTransferRemoteFile) o2;
            int result;
            Long size1 = new Long(f1.getFilesize());
            Long size2 = new Long(f2.getFilesize());
            result = size1 == null && size2 == null ? 0 : size1.compareTo(size2);

            if (!isAscendent) {
                result = -result;
            }

            return result;
        }
    }
}
