/*
 * Uploads one local file into a remote FTP directory as a workflow action, optionally refusing
 * when a file of the same name already exists there. execute() sets up the inherited client and
 * the target File, then uploadFile() connects, applies the overwrite rule and runs an
 * UploadOperation through Attemptable for retries. A FileExistsException from the overwrite check
 * becomes a distinct result message instead of an error, and cleanup() always runs. Each try
 * reuses an open connection if there is one, moves into the remote directory, sets passive and
 * transfer mode, uploads (resuming on tries after the first), optionally verifies a checksum and
 * disconnects. The try counter lives in the single operation instance that Attemptable calls
 * repeatedly.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.util.Attemptable;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.Enumeration;
import java.util.concurrent.Callable;

public class FtpFileUploadAction extends AbstractFtpAction {

    protected static final String DESCRIPTION;
    /**
     * Own entries are a FileField, a StringField, BooleanField(true) matching the overwrite
     * default set in the constructor, and BooleanField(false) for the checksum.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS;
    protected String localFile;
    protected String remoteDirectory;
    protected boolean performChecksum;
    protected boolean overwriteIfFileExists;
    /**
     * Built from localFile in init(); used for the existence check, the upload itself and the
     * uploaded event.
     */
    protected File target;

    /**
     * Index 0 goes to the superclass constructor; indexes 1 and 2 are the uploaded and
     * already-exists message patterns, each filled with localFile.
     */
    private static final String[] encodedStrings;

    public FtpFileUploadAction() {
        super(encodedStrings[0]);
        // Overwriting is allowed unless a setter turns it off, so the existence check is skipped
        // by default.
        overwriteIfFileExists = true;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public void setOverwriteIfFileExists(boolean overwriteIfFileExists) {
        this.overwriteIfFileExists = overwriteIfFileExists;
    }

    @Override
    protected void execute() throws Exception {
        init();
        uploadFile();
    }

    protected void init() throws Exception {
        initClient();
        // target must be set here because uploadFile() and fileExists() read its name.
        target =new File(localFile);
    }

    protected void uploadFile() throws Exception {
        try {
            // Connecting before the check is needed because fileExists() lists the remote
            // directory.
            connect();

            assertFileUploadAllowed();
            UploadOperation operation = new UploadOperation(client, postLoginCommand, target, remoteDirectory, passive, transferMode, performChecksum);
            // retryLimit + 1 is passed with retryInterval; a retryLimit of 3 hands Attemptable the
            // value 4.
            new Attemptable(operation, retryInterval, retryLimit + 1).call();
            fireExternalFileUploaded(target);
            resultMessage = String.format(encodedStrings[1], localFile);
        } catch (FileExistsException e) {
            // The exists case ends with a message instead of an exception, and no upload or event
            // happens.
            resultMessage = String.format(encodedStrings[2], localFile);
        } finally {
            cleanup();
        }
    }

    protected void assertFileUploadAllowed() throws Exception {
        // Short-circuit order means the remote directory is listed only when overwriting is
        // disabled.
        if (!overwriteIfFileExists && fileExists()) {
            throw new FileExistsException();
        }
    }

    protected boolean fileExists() throws Exception {
        boolean fallThrough = AbstractRemoteAction.fallThroughEnabled;
        String name = target.getName();
        // Changes the client's working directory as a side effect, before the operation sets it
        // again.
        client.setDir(remoteDirectory);
        for (Enumeration e = client.getDirListing(); e.hasMoreElements(); ) {
            // Names are compared with equals, so matching is exact and case-sensitive.
            if (name.equals(((FtpFile) e.nextElement()).getFilename())) {
                return true;
            }
            if (fallThrough) {
                break;
            }
        }
        return false;
    }

    // Applies the single-character XOR step of the embedded string masking.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    // Reverses the cyclic XOR masking of the embedded strings.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * One upload try; the same instance is reused across retries, which is what lets attempt count
     * tries.
     */
    public static class UploadOperation implements Callable<Void> {

        private final Ftp client;
        private final String postLoginCommand;
        private final File localFile;
        private final String remoteDirectory;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;
        /**
         * Incremented in cleanup() after every try, successful or not, and read by shouldResume().
         */
        private int attempt;

        /**
         * Entry 0 is the feature name checked before a checksum; entries 1 and 2 are matched
         * against transferMode.
         */
        private static final String[] operationStrings = {decodeOperationString(decodeOperationChars("")), decodeOperationString(decodeOperationChars("")), decodeOperationString(decodeOperationChars(""))};

        private UploadOperation(Ftp client, String postLoginCommand, File localFile, String remoteDirectory, boolean passive, String transferMode, boolean performChecksum) {

            this.client = client;
            this.postLoginCommand = postLoginCommand;
            this.localFile = localFile;
            this.remoteDirectory = remoteDirectory;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
        }

        public Void call() throws Exception {
            try {
                connect();
                prepareOperation();
                uploadFile();
                checkIntegrity();
                return null;
            } finally {
                cleanup();
            }
        }

        private void connect() throws Exception {
            // The first try can find the client already connected by the outer action's connect();
            // later tries follow a disconnect and connect again.
            if (!client.isConnected()) {
                client.connect();
                issuePostLoginCommand();
            }
        }

        private void issuePostLoginCommand() throws Exception {
            if (StringTools.isValidString(postLoginCommand)) {
                client.issueCommand(postLoginCommand);
            }
        }

        private void prepareOperation() throws Exception {
            // Setting the directory every try matters because each retry reconnects and starts in
            // the server's default directory.
            client.setDir(remoteDirectory);
            client.setPassive(passive);
            initTransferMode();
        }

        private void uploadFile() throws Exception {

            boolean resuming=shouldResume();

            if (resuming) {
                tryResume();
                if(!AbstractRemoteAction.fallThroughEnabled)return;
            }

            // Sends the file under its own name into the current remote directory.
            client.upload(localFile);
        }

        private void checkIntegrity() throws Exception {
            if (performChecksum && client.isFeatureSupported(operationStrings[0])) {
                // Compares the local file with the remote file of the same name in the directory
                // chosen in prepareOperation().
                client.checksum(localFile, localFile.getName());
            }
        }

        private void cleanup() {
            client.disconnect();
            // Counting here, inside the finally path, makes a failed try count as well.
            attempt++;
        }


        private void initTransferMode() throws Exception {
            boolean fallThrough = AbstractRemoteAction.fallThroughEnabled;

            // Checks binary first, then ASCII; with fallThroughEnabled false a match returns
            // early, and when neither matches the client is switched to automatic mode.
            if (operationStrings[2].equals(transferMode)) {
                client.setBinary();
                if(!fallThrough) return;
            }

            if (operationStrings[1].equals(transferMode)) {
                client.setAscii();
                if(!fallThrough) return;
            }

            client.setAuto(true);
        }

        private boolean shouldResume() {
            // First try sees 0 and uploads fully; after one failed try attempt is 1 and the next
            // try resumes.
            return (attempt > 0);
        }

        private void tryResume() throws Exception {
            try {
                // The remote size becomes the resume offset: if 1000 bytes arrived before a
                // failure, the upload continues from byte 1000.
                long filesize = client.getFilesize(localFile.getName());
                client.resumeUpload(localFile, filesize);
            } catch (Exception e) {
                // Any failure, including a missing remote file, falls back to a full upload.
                client.upload(localFile);
            }
        }

        // Applies the single-character XOR step of the embedded string masking.
        private static char[] decodeOperationChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x6e;
            }
            return chars;
        }

        // Reverses the cyclic XOR masking of the embedded strings.
        private static String decodeOperationString(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 4;
                        break;
                    case 1:
                        key = 31;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 92;
                        break;
                    default:
                        key = 110;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

    }

    /**
     * Thrown by assertFileUploadAllowed() and caught in uploadFile(), so it never leaves the
     * action.
     */
    protected static class FileExistsException extends Exception {
    }

    static {
        // Fills DESCRIPTION and the three strings before any constructor runs, since the
        // constructor reads index 0.
        String[] strings = new String[3];
        DESCRIPTION = decodeString(decodeChars(""));
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        encodedStrings = strings;
        DESCRIPTORS = (new PropertyDescriptor[]{HOSTNAME_DESCRIPTOR, PORT_DESCRIPTOR, TIMEOUT_DESCRIPTOR, USERNAME_DESCRIPTOR, PASSWORD_DESCRIPTOR, POSTLOGIN_COMMAND_DESCRIPTOR, PASSIVE_MODE_DESCRIPTOR, new PropertyDescriptor(decodeString(decodeChars("")), new FileField(), true, false), new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false), TRANSFER_MODE_DESCRIPTOR, new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(true), false, false), new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, false), RETRY_LIMIT_DESCRIPTOR, RETRY_INTERVAL_DESCRIPTOR, DEBUG_FILE_DESCRIPTOR, TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR});
    }

}
