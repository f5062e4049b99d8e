/*
 * A workflow action that copies a single file into a destination directory. The setters store both
 * paths. execute then runs init, which builds the File objects, copyFile, which passes them to
 * FileUtil.copyTo, and setResultMessage, which writes the source's absolute path into
 * resultMessage. Each step depends on the fields that the step before it assigns.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileUtil;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class CopyFileAction extends AbstractAction {
    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    protected String file;
    protected String destinationDirectory;
    protected File source;
    protected File destination;

    /**
     * strings[0] is the result format, which takes the source path; strings[1] goes to the
     * superclass constructor.
     */
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};

    static {
        DESCRIPTION = decodeString(decodeChars(""));
        // Holds a file field for the source, a directory field for the destination, and then the
        // shared error and log descriptors from AbstractAction.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decodeString(decodeChars("")), new FileField(), true, false), new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false), TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR};
    }

    public CopyFileAction() {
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

    /**
     * init must run first, because copyFile and setResultMessage read the source and destination
     * fields that only init sets.
     */
    @Override
    protected void execute() throws Exception {
        init();
        copyFile();
        setResultMessage();
    }

    protected void init() {
        // A file path that was never set is still null, so the File constructor would throw
        // NullPointerException here.
        source = new File(file);
        destination = new File(destinationDirectory);
    }

    protected void copyFile() throws Exception {
        // A new FileUtil is made on each call, so no copier state is kept between runs.
        new FileUtil().copyTo(source, destination);
    }

    protected void setResultMessage() {
        // A relative path is made absolute against the working directory before it is formatted.
        resultMessage = String.format(strings[0], source.getAbsolutePath());
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        // Inputs shorter than two characters get an extra XOR with key 45; longer inputs are
        // returned unchanged.
        if (chars.length < 2) {
            chars[0] = ((char)(chars[0] ^ 45));
        }

        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index mod 5 and the array is changed in
     * place; index 4 falls to the default branch, key 45. The result is interned.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for (int i = 0; length > i; ++i) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 45;
            }

            chars[i] = ((char)(c ^ key));
        }

        return (new String(chars)).intern();
    }
}
