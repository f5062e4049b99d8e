/*
 * Keeps the files whose whole name matches a regular expression, and passes an optional parent
 * filter up to FileFilter2.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexFileFilter2 extends FileFilter2 {
    private final Pattern pattern;

    public RegexFileFilter2(String regex, FileFilter2 parent) {
        super(parent);
        // Compiled once, so an invalid regex throws PatternSyntaxException here rather than during
        // filtering.
        pattern = Pattern.compile(regex);
    }

    public RegexFileFilter2(String regex) {
        this(regex, null);
    }

    @Override
    protected List<FileInfo> applyFilter(List<FileInfo> files) {
        List out = CollectionTools.newLinkedList();
        for (Iterator iterator = files.iterator(); iterator.hasNext();) {
            FileInfo file = (FileInfo) iterator.next();
            Matcher matcher = pattern.matcher(file.getName());
            // matches requires the entire name to match; for example, a.* accepts abc but rejects
            // xabc. Kept files stay in their input order.
            if(matcher.matches()) {
                out.add(file);
            }
        }
        return out;
    }
}
