/*
 * Deletes a remote directory over SFTP as a workflow action. execute prepares the client,
 * connects, and then either calls the client's deleteDir with true or changes into the directory,
 * deletes its files and removes it with deleteDir false. cleanup runs in a finally block whether
 * or not deletion succeeds, and a result message built from remoteDirectory is set only after
 * success. The static block decodes the shared text constants first, because the constructor and
 * the descriptor list both read them. execute reads remoteDirectory and recursive exactly as they
 * stand when it runs.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Enumeration;

public class SftpDeleteDirectoryAction extends AbstractSftpAction {

    /**
     * Set once in the static block and shared by every instance through getDescription.
     */
    protected static final String DESCRIPTION;

    /**
     * The same array instance is returned to every caller of getPropertyDescriptors, so changing
     * an element would affect every action of this type.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS;

    protected String remoteDirectory;

    /**
     * Defaults to true, matching the BooleanField(true) descriptor built in the static block.
     */
    protected boolean recursive = true;

    /**
     * Set by deleteDirectoryContents and never reset in this class, so once true on an instance,
     * every later non-recursive run on it skips the final directory delete.
     */
    protected boolean hasSubdirectories;

    /**
     * Index 0 is the name isContents ignores, index 1 goes to the superclass constructor, and
     * index 2 is the result message pattern.
     */
    private static final String[] strings;

    static {
        String[] s = new String[3];
        DESCRIPTION = decodeChars(decodeString(""));
        s[0] = decodeChars(decodeString(""));
        s[1] = decodeChars(decodeString(""));
        s[2] = decodeChars(decodeString(""));
        strings = s;
        // Eight inherited connection descriptors come first and five inherited option descriptors
        // come last. The two built here sit between them: a StringField with third argument true,
        // and a BooleanField defaulting to true with false there.
        DESCRIPTORS = new PropertyDescriptor[]{
                HOSTNAME_DESCRIPTOR,
                PORT_DESCRIPTOR,
                TIMEOUT_DESCRIPTOR,
                USERNAME_DESCRIPTOR,
                PASSWORD_DESCRIPTOR,
                PRIVATE_KEY_FILE_DESCRIPTOR,
                PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR,
                HOST_KEY_DESCRIPTOR,
                new PropertyDescriptor(
                        decodeChars(decodeString("")),
                        new StringField(),
                        true,
                        false),
                new PropertyDescriptor(
                        decodeChars(decodeString("")),
                        new BooleanField(true),
                        false,
                        false),
                USE_ADAPTIVE_CONNECTION_DESCRIPTOR,
                START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR,
                DEBUG_FILE_DESCRIPTOR,
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    public SftpDeleteDirectoryAction() {
        // Runs after the static block, so strings is already filled.
        super(strings[1]);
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
        init();
        deleteRemoteDirectory();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void deleteRemoteDirectory() throws Exception {
        // The finally block makes cleanup run even when connect or a delete call throws.
        try {
            client.connect();
            // When recursive and the AbstractRemoteAction fall-through flag are both set, the
            // recursive delete is followed by the non-recursive path as well.
            if (recursive) {
                deleteDirectoryRecursive();
                if (AbstractRemoteAction.fallThroughEnabled) {
                    deleteDirectoryNonRecursive();
                }
            } else {
                deleteDirectoryNonRecursive();
            }
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        // remoteDirectory is the single argument to the strings[2] pattern.
        resultMessage = String.format(strings[2], remoteDirectory);
    }

    protected void deleteDirectoryRecursive() throws Exception {
        client.deleteDir(remoteDirectory, true);
    }

    protected void deleteDirectoryNonRecursive() throws Exception {
        // Remembers the working directory so it can be restored before deleteDir is called with
        // the target path.
        String dir = client.getDir();
        client.setDir(remoteDirectory);
        deleteDirectoryContents();
        // If any listed entry marked hasSubdirectories, the target is kept and the working
        // directory stays inside it.
        if (!hasSubdirectories) {
            client.setDir(dir);
            client.deleteDir(remoteDirectory, false);
        }
    }

    protected void deleteDirectoryContents() throws Exception {
        // Read once so that the whole listing loop uses a single value of the flag.
        boolean fallThrough = AbstractRemoteAction.fallThroughEnabled;
        Enumeration list = client.getDirListing();
        while (list.hasMoreElements()) {
            SftpFile sftpFile = (SftpFile) list.nextElement();
            String filename = sftpFile.getFilename();
            // Files are deleted by their bare name, which resolves against the target set as
            // working directory by the caller.
            if (!sftpFile.isDirectory()) {
                client.deleteFile(filename);
                if (!fallThrough) {
                    continue;
                }
            }
            // Reached by directories, and with fall-through also by files just deleted; any name
            // other than empty or strings[0] sets the flag.
            if (isContents(filename)) {
                hasSubdirectories = true;
            }
            // With fall-through the loop stops here, so at most one entry is handled.
            if (fallThrough) {
                break;
            }
        }
    }

    protected boolean isContents(String filename) {
        // Uses equals on filename, so a null name throws NullPointerException.
        return !filename.equals("") && !filename.equals(strings[0]);
    }

    // Turns an encoded constant into characters, adjusting single-character values.
    private static char[] decodeString(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    // Applies the rotating XOR key to the characters and returns the interned result.
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters: index 7 gives 7 % 5 = 2, so key 111.
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
