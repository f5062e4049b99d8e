/*
 * Deletes a remote directory through the client inherited from AbstractFtpsAction. execute runs
 * init, then deleteRemoteDirectory, then setResultMessage. deleteRemoteDirectory connects and then
 * picks one of two strategies: a single recursive deleteDir call, or, when recursive is false, a
 * pass that changes into the directory, deletes the plain files in its listing, and removes the
 * directory itself only when the listing held no counted subdirectory. hasSubdirectories is
 * instance state: deleteDirectoryContents sets it and deleteDirectoryNonRecursive reads it. This
 * class sets it only to true, so once set it stays set for any later run on the same instance.
 * cleanup runs in a finally block after either strategy.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Enumeration;

public class FtpsDeleteDirectoryAction extends AbstractFtpsAction {

    protected static final String DESCRIPTION;

    private static final String[] encodedStrings;

    static {
        // encodedStrings[0] is the result template, [1] goes to the superclass constructor, and
        // [2] is the directory name that isContents ignores.
        DESCRIPTION = decodeString(decodeChars(""));
        encodedStrings = new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))
        };
    }

    /**
     * The BooleanField default of true matches the default of the recursive field below. The plain
     * StringField entry is the only required extra property.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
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

            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),

            new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(true), false, false),

            DEBUG_FILE_DESCRIPTOR,

            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,

            LOG_ACTION_DESCRIPTOR,
    };

    protected String remoteDirectory;
    /**
     * With the default of true, deleteRemoteDirectory makes one deleteDir(remoteDirectory, true)
     * call and never lists the directory itself.
     */
    protected boolean recursive = true;
    /**
     * Set by deleteDirectoryContents when the listing holds a subdirectory that isContents
     * accepts. When it is true, the non-recursive path keeps the directory.
     */
    protected boolean hasSubdirectories;

    public FtpsDeleteDirectoryAction() {
        super(encodedStrings[1]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        // Unlike the create action, this setter stores the value without validation.
        this.remoteDirectory = remoteDirectory;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    /** {@inheritDoc} */
    @Override
    protected void execute() throws Exception {
        init();
        deleteRemoteDirectory();
        setResultMessage();
    }


    // <<<<<< Protected methods >>>>>>

    /**
     * <p>init.</p>
     *
     * @throws java.lang.Exception if any.
     */
    protected void init() throws Exception {
        initClient();
    }

    /**
     * <p>deleteRemoteDirectory.</p>
     *
     * @throws java.lang.Exception if any.
     */
    protected void deleteRemoteDirectory() throws Exception {
        try {
            connect();
            if (recursive) {
                deleteDirectoryRecursive();
            } else {
                deleteDirectoryNonRecursive();
            }
        } finally {
            cleanup();
        }
    }

    /**
     * <p>setResultMessage.</p>
     */
    protected void setResultMessage() {
        resultMessage = String.format(encodedStrings[0], remoteDirectory);
    }

    /**
     * <p>deleteDirectoryRecursive.</p>
     *
     * @throws java.lang.Exception if any.
     */
    protected void deleteDirectoryRecursive() throws Exception {
        client.deleteDir(remoteDirectory, true);
    }

    /**
     * <p>deleteDirectoryNonRecursive.</p>
     *
     * @throws java.lang.Exception if any.
     */
    protected void deleteDirectoryNonRecursive() throws Exception {
        // The current directory is saved so the client can step back out of remoteDirectory before
        // asking to delete it.
        String curDir = client.getDir();
        client.setDir(remoteDirectory);
        deleteDirectoryContents();
        // If a subdirectory was counted, the plain files are already gone, but the directory stays
        // and the client is left inside remoteDirectory.
        if (!hasSubdirectories) {
            client.setDir(curDir);
            client.deleteDir(remoteDirectory, false);
        }
    }

    /**
     * <p>deleteDirectoryContents.</p>
     *
     * @throws java.lang.Exception if any.
     */
    protected void deleteDirectoryContents() throws Exception {
        // The listing is a raw Enumeration, so each element is cast to FtpFile. Files are deleted
        // by their bare name, which relies on the earlier setDir into remoteDirectory.
        Enumeration contentsList = client.getDirListing();
        while (contentsList.hasMoreElements()) {
            FtpFile file = (FtpFile) contentsList.nextElement();
            String fileName = file.getFilename();
            if (!file.isDirectory()) {
                client.deleteFile(fileName);
            } else if (isContents(fileName)) {
                hasSubdirectories = true;
            }
        }
    }

    /**
     * <p>isContents.</p>
     *
     * @param fileName a {@link java.lang.String} object.
     * @return a boolean.
     */
    protected boolean isContents(String fileName) {
        // This rejects two names: the empty name and the third decoded string. Any other directory
        // name counts as real content.
        return !fileName.equals("") && !fileName.equals(encodedStrings[2]);
    }

    /**
     * A one-character input gets an extra XOR with 22 here, before the per-position pass runs.
     */
    private static char[] decodeChars(String encoded) {
        final char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 22;
        }
        return chars;
    }

    /**
     * The key cycles through five values by index mod 5; for example, index 9 gives 9 % 5 = 4,
     * which uses key 22. The result is interned.
     */
    private static String decodeString(final char[] chars) {
        for (int x = 0, l = chars.length; x < l; x++) {
            final char key;
            switch (x % 5) {
                case 0: key = 'f'; break;
                case 1: key = '}'; break;
                case 2: key = '~'; break;
                case 3: key = '?'; break;
                default: key = 22;
            }
            chars[x] ^= key;
        }
        return new String(chars).intern();
    }

}
