/*
 * Abstraction over per-user data files addressed by username and file name. It opens them with or
 * without a password, creates, deletes and resolves their location on disk. Every operation except
 * delete reports failure as DataFileException.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.io.DataFile;

import java.io.File;

public interface DataFileProvider {

    <T> DataFile<T> openDataFile(String username, String filename, String password) throws DataFileException;

    <T> DataFile<T> openDataFile(String username, String filename) throws DataFileException;

    <T> DataFile<T> createDataFile(String username, String filename) throws DataFileException;

    void deleteDataFile(String username, String filename);
    
    File getDataFilePath(String username, String filename) throws DataFileException;

}
