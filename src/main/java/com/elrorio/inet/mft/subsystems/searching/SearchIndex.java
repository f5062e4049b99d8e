/*
 * Contract of the full-text index. Every operation takes the location whose index it works on, and
 * every failure surfaces as a SearchIndexException.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;
import com.elrorio.inet.vfs.VirtualFile;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The full-text index of the files of domains, accounts and groups.
 */
public interface SearchIndex {

    void indexAll(Location location, Collection<VirtualFile> entries) throws SearchIndexException;

    void index(Location location, VirtualFile entry, Set<String> tags) throws SearchIndexException;

    void index(Location location, VirtualFile entry) throws SearchIndexException;

    void clearIndex(Location location) throws SearchIndexException;

    Collection<String> search(Location location, Query query) throws SearchIndexException;

    List<String> listEntries(Location location, VirtualFile entry) throws SearchIndexException;

    Map<String, Integer> getTermCounts(Location location) throws SearchIndexException;

    boolean isIndexed(Location location, VirtualFile entry) throws SearchIndexException;

    boolean rename(Location location, String key, String value) throws SearchIndexException;
}
