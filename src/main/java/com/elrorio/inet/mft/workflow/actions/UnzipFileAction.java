/*
 * Unzips one archive into a directory as a workflow action, and can then delete the archive. The
 * setters store the archive path and the target directory as strings, each passed through
 * Assert.isValidString first. execute calls init to build File objects from those strings,
 * extracts with ZipTool, deletes the archive only when deleteSource is set, and then formats the
 * result message. The setters must run before execute, because init reads the stored strings.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ZipTool;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

/**
 * Unzip a file.
 */
public class UnzipFileAction extends AbstractAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String[] STRINGS;

    static {
        // Index 0 goes to the superclass constructor, and index 1 is the format pattern for the
        // result message.
        String[] strings = new String[2];
        DESCRIPTION = decode(toMaskedChars(""));
        strings[0] = decode(toMaskedChars(""));
        strings[1] = decode(toMaskedChars(""));
        STRINGS = strings;
        // The three action-specific descriptors (archive file, target directory, delete flag
        // defaulting to false) come first, followed by the two shared descriptors inherited from
        // AbstractAction.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decode(toMaskedChars("")),
                new FileField(), true, false), new PropertyDescriptor(
                decode(toMaskedChars("")),
                new DirectoryField(), true, false), new PropertyDescriptor(
                decode(toMaskedChars("")),
                new BooleanField(false), false, false),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR};
    }

    private String file;
    private String destinationDirectory;
    private boolean deleteSource;
    /**
     * These are assigned only by init, so they stay null until execute has started.
     */
    protected File source;
    protected File destination;

    public UnzipFileAction() {
        super(STRINGS[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    /**
     * The order matters: deletion runs only after unzip returns normally, so a failed extraction
     * throws out of this method before the archive is removed or a result message is set.
     */
    @Override
    protected void execute() throws Exception {
        init();
        decompressFile();
        if (deleteSource) {
            deleteSource();
        }
        setResultMessage();
    }

    protected void init() {
        source = new File(file);
        destination = new File(destinationDirectory);
    }

    private void decompressFile() throws Exception {
        ZipTool archiver = new ZipTool();
        archiver.unzip(source, destination);
    }

    private void deleteSource() {
        // The boolean returned by File.delete is ignored, so a failed deletion neither throws nor
        // changes the result message.
        source.delete();
    }

    private void setResultMessage() {
        // getAbsolutePath only resolves the path and does not touch the disk, so it still works
        // after the archive has been deleted.
        resultMessage = String.format(STRINGS[1], source.getAbsolutePath());
    }

    /**
     * A one-character input has its single char XORed with a fixed mask, while longer input passes
     * through unchanged. The returned array is then changed in place by decode.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2f;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys chosen by i % 5, so the keys repeat every five
        // positions; for example, index 7 gives 7 % 5 = 2 and uses the third key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal decoded constants share one String object.
        return new String(chars).intern();
    }
}
