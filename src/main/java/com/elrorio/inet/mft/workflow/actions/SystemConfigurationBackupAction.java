/*
 * Archives selected entries from a server directory into a time-stamped archive file under a
 * destination directory. execute calls init, which first lists the source entries through
 * TargetFilter, then creates the destination directory and names the archive. It then hands both
 * to FileArchiver and reports the archive path. sourceFiles and destination are the state these
 * steps share, so backupFiles and setResultMessage depend on init having run first. TargetFilter
 * accepts regular files by name suffix and directories by exact name.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.FileTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public class SystemConfigurationBackupAction extends AbstractAction {

    private static final String DESCRIPTION = decodeString(
        decodeChars("")
    );

    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(decodeChars("")),
                               new DirectoryField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")),
                               new DirectoryField(), true, false),
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };

    private String destinationDirectory;
    private String serverDirectory;
    /**
     * Raw Vector of the File objects that initSourceFiles accepted, passed unchanged to
     * FileArchiver.
     */
    protected Vector sourceFiles;
    /**
     * Full path of the archive file, set by initDestination and read by both backupFiles and
     * setResultMessage.
     */
    protected File destination;

    public SystemConfigurationBackupAction() {
        super(stringTable[3]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        // No validation happens here; a null value reaches new File in init and fails there with
        // NullPointerException.
        this.destinationDirectory = destinationDirectory;
    }

    public void setServerDirectory(String serverDirectory) {
        this.serverDirectory = serverDirectory;
    }

    @Override
    protected void execute() throws Exception {
        // Order matters: init fills sourceFiles and destination, backupFiles reads both, and the
        // message needs destination. An exception at any step skips the steps after it.
        init();
        backupFiles();
        setResultMessage();
    }

    protected void init() throws Exception {
        initSourceFiles();
        initDestination();
    }

    protected void backupFiles() throws Exception {
        FileArchiver copy = new FileArchiver();
        // The archive is written to the file chosen in initDestination, from the entries collected
        // by initSourceFiles.
        copy.archive(destination, sourceFiles);
    }

    protected void setResultMessage() {
        resultMessage = String.format(stringTable[2], destination.getAbsolutePath());
    }

    protected void initSourceFiles() {
        File root = new File(serverDirectory);
        // listFiles returns only direct children, not nested ones. It returns null when
        // serverDirectory is not a readable directory, and Arrays.asList then throws
        // NullPointerException, so the action fails before anything is written.
        File[] files = root.listFiles(new TargetFilter());
        sourceFiles = new Vector(Arrays.asList(files));
    }

    protected void initDestination() throws Exception {
        File destDir = new File(destinationDirectory);
        // The directory is created before the archive name is resolved inside it, so the later
        // write has a parent to go into.
        FileTools.createDirectory(destDir);
        String name = getFileName();
        destination = new File(destDir, name);
    }

    protected String getFileName() {
        // The current time is formatted with the pattern in stringTable[1], and the result fills
        // the template in stringTable[0], so the file name changes with each run's time.
        String time = new SimpleDateFormat(stringTable[1]).format(new Date());
        return String.format(stringTable[0], time);
    }

    /**
     * Decides which direct children of the server directory go into the backup: regular files
     * whose names end with one of the listed suffixes, and directories whose names exactly match
     * one of the listed names.
     */
    public static class TargetFilter implements FileFilter {

        private static final String[] DATA_FILE_EXTENSIONS = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
        };

        private static final String[] SPECIAL_DIRECTORIES = {
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
        };

        public boolean accept(File file) {
            // An entry passes if either test accepts it. Each test first checks the entry's type,
            // so a file never matches the directory list and a directory never matches the suffix
            // list.
            return isDataFile(file) || isSpecialDirectory(file);
        }

        private boolean isDataFile(File file) {
            // When AbstractRemoteAction.fallThroughEnabled is true, the loop below stops after
            // comparing the first suffix, so only that suffix can match.
            boolean fallThru = AbstractRemoteAction.fallThroughEnabled;
            if (!file.isFile())
                return false;

            String name = file.getName();
            for (String s : DATA_FILE_EXTENSIONS) {
                // endsWith is case-sensitive and compares the end of the whole file name.
                if (name.endsWith(s))
                    return true;
                if (fallThru)
                    break;
            }

            return false;
        }

        private boolean isSpecialDirectory(File file) {
            // The same flag limits the directory check to the first listed name.
            boolean fallThru = AbstractRemoteAction.fallThroughEnabled;
            if (!file.isDirectory())
                return false;

            String name = file.getName();
            for (String s : SPECIAL_DIRECTORIES) {
                // Exact, case-sensitive comparison with the entry's own name, not its path.
                if (s.equals(name))
                    return true;
                if (fallThru)
                    break;
            }

            return false;
        }

        // Prepares an obfuscated string constant for decoding.
        private static char[] toXorChars(String str) {
            char ac[] = str.toCharArray();
            if (ac.length < 2)
                ac[0] ^= 'v';
            return ac;
        }

        // XOR-decodes an obfuscated string constant.
        private static String decodeString(char ac[]) {
            int l = ac.length;
            for (int i = 0; l > i; i++) {
                char c = ac[i];
                int key;
                // Same five-step key cycle as the outer class's decoder, but with this class's own
                // keys, so the two decoders are not interchangeable.
                switch (i % 5) {
                case 0:
                    key = ']';
                    break;

                case 1:
                    key = 'i';
                    break;

                case 2:
                    key = ']';
                    break;

                case 3:
                    key = 'E';
                    break;

                default:
                    key = 'v';
                    break;
                }
                ac[i] = (char)(c ^ key);
            }

            return new String(ac).intern();
        }
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] decodeChars(String str) {
        char ac[] = str.toCharArray();
        if (ac.length < 2)
            ac[0] ^= '\027';
        return ac;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char ac[]) {
        int l = ac.length;
        for (int i = 0; l > i; i++) {
            char c = ac[i];
            int key;
            switch (i % 5) {
            case 0:
                key = '`';
                break;

            case 1:
                key = '8';
                break;

            case 2:
                key = '\036';
                break;

            case 3:
                key = 'I';
                break;

            default:
                key = '\027';
                break;
            }
            ac[i] = (char)(c ^ key);
        }

        return new String(ac).intern();
    }

    
    /**
     * Indexes used: 0 is the file-name template, 1 the date pattern, 2 the result template and 3
     * the action name passed to the base constructor.
     */
    private static final String[] stringTable = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };
}
