/*
 * Renames one file in a given directory on an FTPS server, as a workflow action. execute builds
 * the client through initClient, then renameRemoteFile connects, changes to remoteDirectory and
 * calls renameFile with the source and destination names. The client disconnects in a finally
 * block whether or not the rename succeeds, and only after that is the result message recorded.
 * The property descriptors expose the shared FTPS connection settings plus three string fields for
 * the directory and the two names.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;

public class FtpsRenameFileAction extends AbstractFtpsAction {

    protected static final String DESCRIPTION;
    protected static final com.elrorio.util.reflection.PropertyDescriptor[] DESCRIPTORS;

    protected String remoteDirectory;
    protected String remoteFile;
    protected String destinationFile;

    //{{{STATIC
    private static final java.lang.String[] strings;

static {
// Filled before DESCRIPTORS and before any instance exists, since the constructor reads strings[0]
// and setResultMessage uses strings[1] as a format pattern taking two arguments.
final String[] decodedStrings = new String[2];
decodedStrings[0] = decodeString(decodeChars(""));
decodedStrings[1] = decodeString(decodeChars(""));
strings = decodedStrings;
DESCRIPTION = decodeString(decodeChars(""));

        DESCRIPTORS = new com.elrorio.util.reflection.PropertyDescriptor[] {
                HOSTNAME_DESCRIPTOR,
                PORT_DESCRIPTOR,
                TIMEOUT_DESCRIPTOR,
                CERTIFICATE_FILE_DESCRIPTOR,
                CERTIFICATE_FILE_PASSWORD_DESCRIPTOR,
                HOST_CERTIFICATE_DESCRIPTOR,
                USERNAME_DESCRIPTOR,
                PASSWORD_DESCRIPTOR,
                POSTLOGIN_COMMAND_DESCRIPTOR,
                PASSIVE_MODE_DESCRIPTOR,
                CONNECTION_TYPE_DESCRIPTOR,
                new com.elrorio.util.reflection.PropertyDescriptor(decodeString(decodeChars("")) , new com.elrorio.util.reflection.StringField(), true, false),
                new com.elrorio.util.reflection.PropertyDescriptor(decodeString(decodeChars("")) , new com.elrorio.util.reflection.StringField(), true, false),
                new com.elrorio.util.reflection.PropertyDescriptor(decodeString(decodeChars("")) , new com.elrorio.util.reflection.StringField(), true, false),
                DEBUG_FILE_DESCRIPTOR,
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    public FtpsRenameFileAction() {
        super(strings[0]);
    }
    //}}}

    //{{{HANDLERS
    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public com.elrorio.util.reflection.PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }
    //}}}

    //{{{SETTERS
    public void setRemoteDirectory(final String remoteDirectory) {
        // Each setter asserts a valid string, so a configured action never reaches the rename with
        // a blank directory or name; fields never set stay null.
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public void setRemoteFile(final String remoteFile) {
        Assert.isValidString(remoteFile);
        this.remoteFile = remoteFile;
    }

    public void setDestinationFile(final String destinationFile) {
        Assert.isValidString(destinationFile);
        this.destinationFile = destinationFile;
    }
    //}}}

    //{{{INITIALIZATION
    @Override
    protected void execute() throws Exception {
        // setResultMessage runs only after renameRemoteFile returns, so a failed rename throws out
        // of execute before any message is written.
        init();
        renameRemoteFile();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }
    //}}}

    //{{{RENAME
    private void renameRemoteFile() throws Exception {
        try {
            // connect comes first because setDir and renameFile both need a live session, and the
            // rename is issued only after the working directory is set.
            connect();
            prepareOperation();
            client.renameFile(remoteFile, destinationFile);
        } finally { cleanup(); }
    }
    //}}}

    //{{{INTERNAL
    protected void setResultMessage() {
        // Pattern strings[1] receives the old name first and the new name second.
        resultMessage = java.lang.String.format(strings[1], remoteFile, destinationFile);
    }

    private void prepareOperation() throws Exception {
        client.setDir(remoteDirectory);
    }
    //}}}

private static char[] decodeChars(final String encoded) {
final char[] chars = encoded.toCharArray();
if (chars.length < 2) {chars[0] ^= 0x4;}return chars;
}

// Reverses the XOR string obfuscation
private static String decodeString(final char[] chars) {
// XORs each character in place with the key for its index modulo 5, then returns the interned
// string.
for (int length = chars.length, index = 0; length > index; index++)
chars[index] ^= (char)((index % 5) == 0 ?
26 :
(index % 5) == 1 ?
31 :
(index % 5) == 2 ?
3 :
(index % 5) == 3 ?
22 :
4);return (new String(chars)).intern();}

}
