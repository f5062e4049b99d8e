/*
 * Zips a directory as a workflow action, and can then delete the directory. setDirectory checks
 * its value with Assert.isValidString, but setDestination accepts any value, including null.
 * execute builds the source File in init, compresses it, deletes it only when deleteSource is set,
 * and then formats the result message from the directory's absolute path. Where the output is
 * written depends on whether a destination was given.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ArchiveException;
import com.elrorio.ZipTool;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

/**
 * Zip a directory.
 */
public class ZipDirectoryAction extends AbstractAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String[] STRINGS;

    static {
        // Index 0 is the action name passed to the superclass, and index 1 is the format pattern
        // for the result message.
        String[] strings = new String[2];
        DESCRIPTION = decode(toMaskedChars(""));
        strings[0] = decode(toMaskedChars(""));
        strings[1] = decode(toMaskedChars(""));
        STRINGS = strings;
        // Only the directory descriptor is built with true as its third argument; the output-file
        // and delete-flag descriptors pass false.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decode(toMaskedChars("")),
                new DirectoryField(), true, false), new PropertyDescriptor(decode(toMaskedChars("")),
                new FileField(), false, false), new PropertyDescriptor(
                decode(toMaskedChars("")),
                new BooleanField(false), false, false),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR};
    }

    private String directory;
    /**
     * This may stay null or empty, and compressDirectory handles that case.
     */
    private String destination;
    private boolean deleteSource;
    protected File source;

    public ZipDirectoryAction() {
        super(STRINGS[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    /**
     * Compression comes before deletion, so an ArchiveException from ZipTool stops the action
     * while the source directory is still in place.
     */
    @Override
    protected void execute() throws Exception {
        init();
        compressDirectory();
        if (deleteSource) {
            deleteSource();
        }
        setResultMessage();
    }

    protected void init() {
        source = new File(directory);
    }

    protected void compressDirectory() throws ArchiveException {
        ZipTool archiver = new ZipTool();
        // With a destination that StringTools accepts, the archive goes to that explicit file
        // through zipTo; otherwise zip(source) is called, and ZipTool decides the output location.
        if (StringTools.isValidString(destination)) {
            archiver.zipTo(source, new File(destination));
        } else {
            archiver.zip(source);
        }
    }

    protected void deleteSource() {
    	// Unlike the file actions, which use File.delete, this passes the directory to
    	// FileTools.delete with true as its second argument.
    	FileTools.delete(source, true);
    }

    protected void setResultMessage() {
        // The message names the source directory, not the archive that was written.
        resultMessage = String.format(STRINGS[1],
                source.getAbsolutePath());
    }

    /**
     * A one-character input has its char XORed with a fixed mask before decode; longer input is
     * returned unchanged.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x44;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // The key cycles through five values by i % 5; for example, position 5 wraps back to the
        // first key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern makes equal decoded constants share one pooled String.
        return new String(chars).intern();
    }
}
