/*
 * A workflow action that creates a directory at a configured path. execute runs init, which builds
 * the target File and stops if a regular file already exists there. It then runs createDirectory,
 * which delegates to FileTools, and setResultMessage, which records the absolute path. The check
 * in init runs before any creation is attempted.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class CreateDirectoryAction extends AbstractAction {
    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    protected String directory;
    /**
     * Assigned by init on each run and read by every later step.
     */
    protected File target;

    /**
     * strings[0] formats the success message, strings[1] goes to the superclass constructor, and
     * strings[2] formats the error for a path that is a file; each format takes the absolute path.
     */
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    static {
        DESCRIPTION = decodeString(decodeChars(""));
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false), TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR};
    }

    public CreateDirectoryAction() {
        super(strings[1]);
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

    @Override
    protected void execute() throws Exception {
        init();
        createDirectory();
        setResultMessage();
    }

    protected void init() throws Exception {
        target = new File(directory);
        // The check runs before FileTools.createDirectory, so an existing file is reported with
        // its own message and never passed on.
        assertNotFile();
    }

    protected void createDirectory() throws Exception {
        // What happens when the directory already exists is left to FileTools.createDirectory.
        FileTools.createDirectory(target);
    }

    protected void assertNotFile() throws Exception {
        // isFile is false both for a missing path and for an existing directory, so only an
        // existing regular file fails here.
        if (target.isFile()) {
            throw new Exception(String.format(strings[2], target.getAbsolutePath()));
        }
    }

    protected void setResultMessage() {
        // The absolute path is resolved against the working directory when the setting is
        // relative.
        resultMessage = String.format(strings[0], target.getAbsolutePath());
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        // An extra XOR with key 67 applies only to arrays shorter than two characters.
        if (chars.length < 2) {
            chars[0] = ((char)(chars[0] ^ 67));
        }

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5: index 0 uses 106, and index 3
     * uses 13. The result is interned.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for (int i = 0; length > i; ++i) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 67;
            }

            chars[i] = ((char)(c ^ key));
        }

        return (new String(chars)).intern();
    }
}
