/*
 * Renames one file inside a configured remote FTP directory. execute builds the client, connects,
 * changes to the directory, calls renameFile with the source and destination names, and always
 * runs cleanup afterwards; a result message holding both names is set only if the rename throws
 * nothing. There is no retry wrapper here, so a single failure ends the action.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

public class FtpRenameFileAction extends AbstractFtpAction {

    /**
     * Built once at class initialization by the private decoding helpers and returned by
     * getDescription.
     */
    protected static final String DESCRIPTION = decodeString(decodeChars(""));

    /**
     * Holds the shared connection and logging descriptors with three text fields of this action in
     * between; no retry or thread descriptors are listed.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
        HOSTNAME_DESCRIPTOR,
        PORT_DESCRIPTOR,
        TIMEOUT_DESCRIPTOR,

        USERNAME_DESCRIPTOR,
        PASSWORD_DESCRIPTOR,
        POSTLOGIN_COMMAND_DESCRIPTOR,
        PASSIVE_MODE_DESCRIPTOR,

        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),

        DEBUG_FILE_DESCRIPTOR,
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };
    /**
     * Set only through setters that reject invalid strings by way of Assert.isValidString.
     */
    protected String remoteDirectory;
    protected String remoteFile;
    protected String destinationFile;

    /**
     * Index 0 is a format string that takes two arguments, and index 1 goes to the superclass
     * constructor.
     */
    private static final String[] strings;


    public FtpRenameFileAction() {
        // The static initializer has already set strings when this runs.
        super(strings[1]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setRemoteDirectory(String remoteDir) {
        Assert.isValidString(remoteDir);
        this.remoteDirectory = remoteDir;
    }

    public void setRemoteFile(String remoteFile) {
        Assert.isValidString(remoteFile);
        this.remoteFile = remoteFile;
    }

    public void setDestinationFile(String destinationFile) {
        Assert.isValidString(destinationFile);
        this.destinationFile = destinationFile;
    }

    @Override
    protected void execute() throws Exception {
        // setResultMessage is reached only if renameRemoteFile returns normally.
        init();
        renameRemoteFile();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    private void renameRemoteFile() throws Exception {
        try {
            connect();
            prepareOperation();
            // Both names are given relative to the directory that prepareOperation selected just
            // before.
            client.renameFile(remoteFile, destinationFile);
        } finally {
            // Runs whether connect, the directory change or the rename throws.
            cleanup();
        }
    }

    protected void setResultMessage() {
        // strings[0] takes the source name first and the destination name second.
        resultMessage = String.format(strings[0], remoteFile, destinationFile);
    }

    private void prepareOperation() throws Exception {
        client.setDir(remoteDirectory);
    }

    /**
     * A one-character array has its first char XORed with 0x1b; a longer array is returned
     * unchanged.
     */
    private static char[] decodeChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1b;
        }

        return chars;
    }

    // XOR with a key that repeats every five characters
    private static String decodeString(char[] cArray) {
        // Changes the array in place; for example, position 4 takes key 27.
        int i = 0;
        char[] cArray1 = cArray;
        for (int j = cArray1.length; j > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 27;
                    break;
            }
            cArray1[i] ^= key;
        }

        return new String(cArray1).intern();
    }

    static {
        // Runs once when the class loads, before the constructor reads strings[1].
        String[] strArray = new String[2];
        strArray[0] = decodeString(decodeChars(""));
        strArray[1] = decodeString(decodeChars(""));
        strings = strArray;
    }
}
