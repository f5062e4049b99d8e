/*
 * Moves one configured file to a destination directory using FileUtil.move. execute calls init to
 * build File objects from the two configured paths, performs the move, and then formats a result
 * message from the source's absolute path. source and destination are instance state written by
 * init and read by both later steps, so the call order matters. A failed move throws out of
 * execute before any message is set.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileUtil;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class MoveFileAction extends AbstractAction {

    protected static final String DESCRIPTION = decodeString(decodeChars(""));
    /**
     * Index 1 goes to the superclass constructor, and index 0 is the result format pattern filled
     * with the source path.
     */
    private static final String[] strings = {decodeString(decodeChars("")),decodeString(decodeChars(""))};
    /**
     * The first entry is a file field for the source and the second a directory field for the
     * target, followed by the two inherited descriptors.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(decodeChars("")), new FileField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false),
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };
    protected String file;
    protected String destinationDirectory;
    protected File source;
    protected File destination;

    public MoveFileAction() {
        super(strings[1]);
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


    @Override
    protected void execute() throws Exception {
        init();
        moveFile();
        setResultMessage();
    }

    protected void init() {
        source = new File(file);
        // The destination is the directory path itself; FileUtil.move receives it unchanged, with
        // no file name appended here.
        destination = new File(destinationDirectory);
    }

    protected void moveFile() throws Exception {
        new FileUtil().move(source, destination);
    }

    protected void setResultMessage() {
        // The message shows the source's absolute path as resolved from the configured string, not
        // the file's new location.
        resultMessage = String.format(strings[0], source.getAbsolutePath());
    }

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String string) {
        // One-character input is XORed with 115 first, matching the fifth key below.
        char[] chars = string.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 115;
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys selected by index % 5. For example, index 9
     * gives 9 % 5 = 4 and the default key 115. The decoded string is interned.
     */
    private static String decodeString(char[] data) {
        for(int i = 0, length = data.length; i < length; i++) {
            char c = data[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 115;
            }
            data[i] = (char)(c ^ key);
        }
        return new String(data).intern();
    }
}
