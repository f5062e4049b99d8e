package com.elrorio.inet.mft.subsystems.searching;

import org.apache.lucene.store.Directory;

/**
 * Opens and deletes the index directory of a location.
 */
public interface IndexStorageProvider {

    /**
     * Opens the index directory the location resolves to.
     */
    Directory openDirectory(Location location) throws IndexException;

    /**
     * Removes the index directory of the location.
     */
    void deleteDirectory(Location location) throws IndexException;
}
