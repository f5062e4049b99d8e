/*
 * Converts between FileInfo and a single listing entry string through a shared FileInfoCodec.
 * Name, length and time are copied across, and the type maps to a permissions keyword. The
 * readable and writable flags are spread over ListingOptions flags that differ for directories and
 * files, and parse folds those flags back so that both booleans come out as format wrote them.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;

import java.util.Date;

public final class FactsFormat implements FileInfoFormat {

    /**
     * One stateless-looking codec instance serves both format and parse for every FactsFormat.
     */
    private static final FileInfoCodec codec = new FileInfoCodec();

    public String format(FileInfo fileInfo) {
        FileAttributes attributes = new FileAttributes(fileInfo.getName());
        attributes.setSize(new Long(fileInfo.getLength()));
        attributes.setModified(new Date(fileInfo.getModificationTime()));
        // Only a directory named exactly "." gets CURRENT_DIR. parse maps CURRENT_DIR and
        // DIRECTORY alike to type 'd'.
        if (fileInfo.getType() == 'd'
            && fileInfo.getName().equals(".")) {
            attributes.setPermissions(Keyword.CURRENT_DIR);
        } else {
            attributes.setPermissions((fileInfo.getType() == 'd') ? Keyword.DIRECTORY : Keyword.FILE);
        }
        ListingOptions options = new ListingOptions();
        // Example: a writable but not readable file sets readable, temporary and executable. On
        // parse, readable is deleted only, so it stays false, and writable is true through
        // readable or temporary.
        if (fileInfo.getType() == 'd') {
            options.setCompressed(fileInfo.isWritable());
            options.setHidden(fileInfo.isReadable());
            options.setEncrypted(fileInfo.isWritable());
            options.setWritable(fileInfo.isWritable());
            options.setArchive(fileInfo.isReadable());
            options.setSystem(fileInfo.isWritable());
        } else {
            options.setReadable(fileInfo.isWritable());
            options.setDeleted(fileInfo.isReadable());
            options.setTemporary(fileInfo.isWritable());
        }
        // Executable is set for both kinds, but parse never reads it.
        options.setExecutable(fileInfo.isWritable());
        attributes.setOptions(options);
        return codec.formatEntry(attributes);
    }

    public FileInfo parse(String raw) {

        FileAttributes atts = codec.parseEntry(raw);
        FileInfo fileInfo = new FileInfo();
        if (atts.getPath() != null) {
            fileInfo.setName(atts.getPath());
        }
        if (atts.getSize() != null) {
            fileInfo.setLength(atts.getSize());
        }
        if (atts.getModified() != null) {
            fileInfo.setModificationTime(atts.getModified().getTime());
        }
        // Any other keyword, such as FILE, gives type '-'. With no keyword, the FileInfo keeps its
        // default type.
        if (atts.getPermissions() != null) {
            fileInfo.setType((atts.getPermissions() == Keyword.DIRECTORY
                              || atts.getPermissions() == Keyword.CURRENT_DIR) ?
                             'd' : '-');
        }
        // Without options, both access flags stay at the defaults of a new FileInfo.
        if (atts.getOptions() != null) {
            ListingOptions options = atts.getOptions();
            fileInfo.setReadable(options.isHidden() || options.isArchive() ||
                                 options.isDeleted());
            fileInfo.setWritable(options.isCompressed() || options.isEncrypted() ||
                                 options.isWritable() || options.isSystem() || options.isReadable() ||
                                 options.isTemporary());
        }
        return fileInfo;
    }
}
