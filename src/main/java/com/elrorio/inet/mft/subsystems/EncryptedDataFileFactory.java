/*
 * Opens data files that are stored as XML, enciphered with Blowfish and written through a
 * transactional file resource manager, under rootDirectory/parentName/directoryName. Two fixed
 * file names are used: the primary name for opening and deleting, the secondary name for
 * createDataFile. The directory path is created on demand before a file is opened or a path is
 * returned. Any failure while opening is wrapped in DataFileException.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.EncipheredSource;
import com.elrorio.util.io.transaction.TransactedFileSource;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;

import java.io.File;

import org.apache.commons.transaction.file.FileResourceManager;

/**
 * Every DataFile it returns shares the same resource manager, key and IV, so files opened through
 * one factory share one transaction manager and one cipher setup.
 */
public class EncryptedDataFileFactory implements DataFileProvider {
    private final File rootDirectory;
    private final String primaryFileName;
    private final String secondaryFileName;
    private final FileResourceManager resourceManager;
    private final byte[] keyBytes;
    private final byte[] ivBytes;

    /**
     * All six arguments are required; a null fails the assertion at once. The key and IV arrays
     * are kept as the same references that were passed in.
     */
    public EncryptedDataFileFactory(File rootDirectory, String primaryFileName, String secondaryFileName,
                                     FileResourceManager resourceManager, byte[] keyBytes, byte[] ivBytes) {
        Assert.notNull(rootDirectory);
        this.rootDirectory = rootDirectory;
        Assert.notNull(primaryFileName);
        this.primaryFileName = primaryFileName;
        Assert.notNull(secondaryFileName);
        this.secondaryFileName = secondaryFileName;
        Assert.notNull(resourceManager);
        this.resourceManager = resourceManager;
        Assert.notNull(keyBytes);
        this.keyBytes = keyBytes;
        Assert.notNull(ivBytes);
        this.ivBytes = ivBytes;
    }

    /**
     * Builds root/parentName/directoryName/fileName, for example root "data", parent "domains",
     * directory "sales" and file "x.xml" give data/domains/sales/x.xml. The directory is created
     * first, then the file is wrapped in a transacted source, then in a Blowfish cipher layer, and
     * finally paired with an XML reader/writer codec. Any exception on the way, including a failed
     * directory creation, is wrapped in DataFileException.
     */
    public <T> DataFile<T> openDataFile(String parentName, String directoryName, String fileName) throws DataFileException {
        File parent = new File(rootDirectory, parentName);
        File directory = new File(parent, directoryName);
        try {
            FileTools.createDirectory(directory);
            File file = new File(directory, fileName);
            EncipheredSource source = EncipheredSource.createBlowfishSource(
                    new TransactedFileSource(file, resourceManager), this.keyBytes, ivBytes);
            // The codec is built with a raw type, so the element type T is not checked when the
            // ComponentFile is returned.
            ComponentCodec codec = new ComponentCodec<>(new XMLDataReader<>(), new XMLDataWriter<>());
            return new ComponentFile<>(source, codec);
        } catch (Exception e) {
            throw new DataFileException(e);
        }
    }

    /**
     * Opens the primary file; this is the same file that deleteDataFile removes.
     */
    public <T> DataFile<T> openDataFile(String parentName, String directoryName) throws DataFileException {
        return openDataFile(parentName, directoryName, primaryFileName);
    }

    /**
     * Despite the name, this opens the file with the secondary name through the same path as
     * openDataFile. It creates only the directory; it does not create or truncate the file.
     */
    public <T> DataFile<T> createDataFile(String parentName, String directoryName) throws DataFileException {
        return openDataFile(parentName, directoryName, secondaryFileName);
    }

    /**
     * Removes only the primary file. The secondary file and the directories stay in place, and the
     * boolean result of delete is ignored, so a missing file is not an error.
     */
    public void deleteDataFile(String parentName, String directoryName) {
        File parent = new File(rootDirectory, parentName);
        File directory = new File(parent, directoryName);
        new File(directory, primaryFileName).delete();
    }

    /**
     * Returns the directory that would hold the data files, creating it first if needed; a
     * creation failure is wrapped in DataFileException.
     */
    public File getDataFilePath(String parentName, String directoryName) throws DataFileException {
        File parent = new File(rootDirectory, parentName);
        File directory = new File(parent, directoryName);
        try {
            FileTools.createDirectory(directory);
            return directory;
        } catch (Exception e) {
            throw new DataFileException(e);
        }
    }
}
