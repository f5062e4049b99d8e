/*
 * Deletes a directory on an FTP server as a workflow action, either with one client.deleteDir call
 * or by emptying it entry by entry first. execute calls init, deleteRemoteDirectory and
 * setResultMessage in that order; deleteRemoteDirectory connects, picks a path by the recursive
 * flag and runs cleanup in a finally block. The non-recursive path changes into the target,
 * deletes its plain files through deleteDirectoryContents, records in hasSubdirectories whether a
 * directory entry passing isContents was seen, and deletes the target only when none was. Strings
 * and descriptors come from the XOR-decoding static initializer.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Enumeration;

public class FtpDeleteDirectoryAction extends AbstractFtpAction {
    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    protected String remoteDirectory;
    /**
     * Defaults to true, matching the BooleanField(true) default given for it in the descriptor
     * list.
     */
    protected boolean recursive = true;
    /**
     * Starts false and is only ever set to true in this code; deleteDirectoryNonRecursive reads it
     * after deleteDirectoryContents returns.
     */
    protected boolean hasSubdirectories;
    /**
     * Index 0 is the name isContents excludes, index 1 the result template formatted with
     * remoteDirectory, and index 2 the superclass constructor argument.
     */
    private static final String[] decodedStrings;

    public FtpDeleteDirectoryAction() {
        super(decodedStrings[2]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    @Override
    protected void execute() throws Exception {
        this.init();
        this.deleteRemoteDirectory();
        this.setResultMessage();
    }

    protected void init() throws Exception {
        this.initClient();
    }

    protected void deleteRemoteDirectory() throws Exception {
        try {
            this.connect();
            // With fallThroughEnabled false a recursive delete ends here; when it is true the
            // non-recursive routine runs afterwards as well.
            if (this.recursive) {
                this.deleteDirectoryRecursive();
                if (!AbstractRemoteAction.fallThroughEnabled) {
                    return;
                }
            }

            this.deleteDirectoryNonRecursive();
        } finally {
            // Runs even when connect or either delete routine throws.
            this.cleanup();
        }

    }

    protected void setResultMessage() {
        this.resultMessage = String.format(decodedStrings[1], this.remoteDirectory);
    }

    protected void deleteDirectoryRecursive() throws Exception {
        this.client.deleteDir(this.remoteDirectory, true);
    }

    protected void deleteDirectoryNonRecursive() throws Exception {
        // The starting directory is saved so deleteDir can be issued from there and not from
        // inside the directory being removed.
        String path = this.client.getDir();
        this.client.setDir(this.remoteDirectory);
        this.deleteDirectoryContents();
        // If any counted subdirectory entry was seen, the target is left undeleted.
        if (!this.hasSubdirectories) {
            this.client.setDir(path);
            this.client.deleteDir(this.remoteDirectory, false);
        }

    }

    protected void deleteDirectoryContents() throws Exception {
        boolean fallThrough = AbstractRemoteAction.fallThroughEnabled;
        // Lists the current directory, which deleteDirectoryNonRecursive has just set to
        // remoteDirectory.
        Enumeration directoryListing = this.client.getDirListing();

        while (directoryListing.hasMoreElements()) {
            FtpFile file = (FtpFile) directoryListing.nextElement();
            String filename = file.getFilename();
            // Plain files are deleted by their listed name relative to the current directory; with
            // fallThrough false the loop then moves on, so only directory entries reach the
            // isContents check.
            if (!file.isDirectory()) {
                this.client.deleteFile(filename);
                if (!fallThrough) {
                    continue;
                }
            }
            // Excluded names never set the flag, so they never block the final deleteDir.
            if (this.isContents(filename)) {
                this.hasSubdirectories = true;
            }
            if (fallThrough) {
                break;
            }
        }

    }

    /**
     * True for any name other than the empty string and decodedStrings[0]; the comparison is exact
     * and case-sensitive, and a null filename would throw NullPointerException.
     */
    protected boolean isContents(String filename) {
        return !filename.equals("") && !filename.equals(decodedStrings[0]);
    }

    static {
        DESCRIPTION = decode(prepare(""));
        decodedStrings = new String[]{
                decode(
                        prepare("")),
                decode(
                        prepare("")),
                decode(
                        prepare(""))
        };
        // Two descriptors are built here: one with a StringField and one with a BooleanField
        // defaulting to true.
        DESCRIPTORS = new PropertyDescriptor[]{HOSTNAME_DESCRIPTOR, PORT_DESCRIPTOR, TIMEOUT_DESCRIPTOR, USERNAME_DESCRIPTOR, PASSWORD_DESCRIPTOR, POSTLOGIN_COMMAND_DESCRIPTOR, PASSIVE_MODE_DESCRIPTOR, new PropertyDescriptor(decode(
                prepare(
                        "")), new StringField(), true, false), new PropertyDescriptor(decode(
                prepare(
                        "")), new BooleanField(true), false, false), DEBUG_FILE_DESCRIPTOR, TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR};
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    // XOR-decodes the characters in place with a five-value repeating key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by position modulo 5, so characters 0, 5 and 10 share a key.
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
