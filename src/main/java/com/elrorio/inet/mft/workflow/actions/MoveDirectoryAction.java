/*
 * Moves a configured source directory into or onto a destination directory through FileUtil.move.
 * execute runs init first, which turns the two path strings into File objects, then the move, then
 * builds the result message. Both later steps read source and destination, so init must come
 * first. Exceptions from the move propagate and skip the result message.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileUtil;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class MoveDirectoryAction extends AbstractAction {

    protected static final String DESCRIPTION = decodeString(decodeChars(""));
    /**
     * Index 0 goes to the superclass constructor, and index 1 is a format pattern taking one
     * argument, the source path.
     */
    private static final String[] strings = {decodeString(decodeChars("")),decodeString(decodeChars(""))};
    /**
     * Both entries built here are directory fields, followed by the two inherited descriptors.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false),
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };
    protected String directory;
    protected String destinationDirectory;
    protected File source;
    protected File destination;

    public MoveDirectoryAction() {
        super(strings[0]);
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

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }


    @Override
    protected void execute() throws Exception {
        init();
        moveDirectory();
        setResultMessage();
    }

    protected void init() {
        source = new File(directory);
        // Only File objects are built here; the paths are not checked against the disk at this
        // point.
        destination = new File(destinationDirectory);
    }

    protected void moveDirectory() throws Exception {
        FileUtil fileUtil = new FileUtil();
        // FileUtil.move decides how the move is carried out; any exception it throws ends execute
        // before the result message is set.
        fileUtil.move(source, destination);
    }

    protected void setResultMessage() {
        // getAbsolutePath resolves the path string without touching the disk, so the message still
        // shows the original source location after the move.
        resultMessage = String.format(strings[1], source.getAbsolutePath());
    }

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String string) {
        // A one-character input is XORed with 70 first, the same value as the fifth key below.
        char[] chars = string.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 70;
        }
        return chars;
    }

    /**
     * Cycles through five XOR keys by index % 5. For example, index 3 uses key 51 and index 5
     * wraps back to key 85. The result is interned.
     */
    private static String decodeString(char[] data) {
        for(int i = 0, length = data.length; i < length; i++) {
            char c = data[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 70;
            }
            data[i] = (char)(c ^ key);
        }
        return new String(data).intern();
    }
}
