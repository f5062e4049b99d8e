package com.elrorio.inet.mft.subsystems.tagging.web;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tags of an account's files with the number of files that carry each, in the order of their names.
 */
public class TagCloud implements Iterable<TagCloud.Tag> {

    /**
     * Names compare ignoring case, so "Work" and "work" share one entry.
     */
    private final Map<String, Tag> tags = new TreeMap<String, Tag>(String.CASE_INSENSITIVE_ORDER);
    private int totalDocuments;

    public void add(String name, int count) {
        tags.put(name, new Tag(name, count));
        // The total counts every add, even one that replaces an entry: adding "a" 2 then "A" 3
        // leaves one tag of 3 but a total of 5.
        totalDocuments += count;
    }

    public Iterator<Tag> iterator() {
        return tags.values().iterator();
    }

    public int getTotalDocuments() {
        return totalDocuments;
    }

    public static class Tag {
        private final String name;
        private final int count;

        Tag(String name, int count) {
            this.name = name;
            this.count = count;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }
    }
}
