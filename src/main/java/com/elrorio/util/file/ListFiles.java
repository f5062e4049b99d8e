package com.elrorio.util.file;

import com.elrorio.util.functor.UnaryFunction;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Lists the files of a directory that a filter accepts; none for a directory that can't be read.
 */
public class ListFiles extends UnaryFunction<File, Collection<File>> {

    private final FileFilter filter;

    public ListFiles(FileFilter filter) {
        this.filter = filter;
    }

    public Collection<File> evaluate(File directory) {
        // listFiles returns null when the file isn't a directory or can't be read. A null filter
        // accepts every file.
        File[] files = directory.listFiles(filter);
        // Each call returns a new, modifiable list.
        return files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
    }
}
