/*
 * Downloads one remote file over FTP to a local path as a workflow action. execute() sets up the
 * inherited client, then downloadFile() deletes any existing local copy and runs a
 * DownloadOperation through Attemptable so failed tries are repeated after retryInterval. Each try
 * connects, points the client's local directory at the target's parent, sets passive and transfer
 * mode, downloads or resumes, optionally verifies a checksum and disconnects. A downloaded event
 * is fired and a result message formatted only when no exception escapes, and cleanup() runs
 * either way.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.util.Attemptable;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.concurrent.Callable;

public class FtpFileDownloadAction extends AbstractFtpAction {

    protected static final String DESCRIPTION;
    /**
     * Shared by every instance: the inherited connection descriptors, then this action's own
     * StringField, FileField and BooleanField(false) entries, then the retry, debug, error and
     * logging descriptors.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Passed unchanged to the client as the server-side path for download, resume and checksum.
     */
    protected String remoteFile;
    /**
     * Turned into a File whose parent becomes the client's local directory and whose name is the
     * local target name.
     */
    protected String localFile;
    /**
     * Only takes effect when the server also reports the feature in
     * DownloadOperation.operationStrings[3].
     */
    protected boolean performChecksum;

    /**
     * Index 0 goes to the superclass constructor; index 1 is the format pattern for the result
     * message, filled with remoteFile.
     */
    private static final String[] encodedStrings;

    public FtpFileDownloadAction() {
        super(encodedStrings[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    @Override
    protected void execute() throws Exception {
        // init() must come first because it prepares the client that downloadFile() hands to the
        // operation; setResultMessage() is reached only if the download did not throw.
        init();
        downloadFile();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void downloadFile() throws Exception {
        try {
            File file = new File(localFile);
            // Deleting first makes the first try see length 0 and do a full download; a later try
            // that finds bytes left by a failed try resumes from them. The boolean result is
            // ignored, so a missing file is fine.
            file.delete();
            // The operation takes a copy of the current settings, so setter calls made after this
            // point do not change the running transfer.
            DownloadOperation operation = new DownloadOperation(client, postLoginCommand, remoteFile, file, passive, transferMode, performChecksum);
            // Passes retryLimit + 1 together with retryInterval, so a retryLimit of 2 hands
            // Attemptable the value 3.
            new Attemptable(operation, retryInterval, retryLimit + 1).call();
            // Only reached when every step of a try succeeded, because any exception skips
            // straight to the finally block.
            fireExternalFileDownloaded(file);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(encodedStrings[1], remoteFile);
    }

    // Applies the single-character XOR step of the embedded string masking.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // Reverses the cyclic XOR masking of the embedded strings.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * One download try with fixed settings; its private constructor means only the enclosing
     * action creates it.
     */
    public static class DownloadOperation implements Callable<Void> {

        private final Ftp client;
        private final String postLoginCommand;
        private final String remoteFile;
        private final File localFile;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;

        /**
         * Entries 0 to 2 are matched against transferMode in initTransferMode(); entry 3 is the
         * feature name checked before a checksum.
         */
        private static final String[] operationStrings = {decodeOperationString(decodeOperationChars("")), decodeOperationString(decodeOperationChars("")), decodeOperationString(decodeOperationChars("")),
                decodeOperationString(decodeOperationChars(""))};

        private DownloadOperation(Ftp client, String postLoginCommand, String remoteFile, File localFile, boolean passive, String transferMode, boolean performChecksum) {

            this.client = client;
            this.postLoginCommand = postLoginCommand;
            this.remoteFile = remoteFile;
            this.localFile = localFile;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
        }

        /**
         * The finally block disconnects after every try, so each retry starts with a fresh
         * connect() and post-login command.
         */
        public Void call() throws Exception {
            try {
                connect();
                prepareOperation();
                downloadFile();
                checkIntegrity();
                return null;
            } finally {
                cleanup();
            }
        }

        private void connect() throws Exception {
            client.connect();
            issuePostLoginCommand();
        }

        private void prepareOperation() throws Exception {
            // Downloads land in this directory under localFile.getName(); for a bare file name
            // getParentFile() returns null and that null is passed on.
            client.setLocalDir(localFile.getParentFile());
            client.setPassive(passive);
            initTransferMode();
        }

        private void downloadFile() throws Exception {
            
            // A non-empty local file means an earlier try left partial data behind.
            boolean resuming=shouldResume();
            
            if (resuming) {
                tryResume();
                // With AbstractRemoteAction.fallThroughEnabled false the resume ends the transfer;
                // when it is true the full download below also runs.
                if(!AbstractRemoteAction.fallThroughEnabled)return;
            }
            // Argument order is the local file name first, then the remote path.
            client.download(localFile.getName(), remoteFile);
        }

        private void checkIntegrity() throws Exception {
            // Both conditions must hold, so a server lacking the feature silently skips
            // verification even when performChecksum is true.
            if (performChecksum && client.isFeatureSupported(operationStrings[3])) {
                client.checksum(localFile, remoteFile);
            }
        }

        private void cleanup() {
            client.disconnect();
        }

        private void issuePostLoginCommand() throws Exception {
            // The command is sent only when StringTools accepts it, so an unset command adds no
            // round trip.
            if (StringTools.isValidString(postLoginCommand)) {
                client.issueCommand(postLoginCommand);
            }
        }

        private void initTransferMode() throws Exception {
            // Checks operationStrings[1] (ASCII), then [0] (binary), then [2] (auto); if none
            // matches, no mode call is made and the client keeps whatever mode it already had.
            boolean fallThrough = AbstractRemoteAction.fallThroughEnabled;

            if (operationStrings[1].equals(transferMode)) {
                client.setAscii();
                if(!fallThrough)return;
            }

            if (operationStrings[0].equals(transferMode)) {
                client.setBinary();
                if(!fallThrough)return;
            }

            
            if (operationStrings[2].equals(transferMode)) {
                client.setAuto(true);
            }
        }

        private boolean shouldResume() {
            // File.length() returns 0 for a missing file as well as an empty one, so both lead to
            // a full download.
            return localFile.length() > 0;
        }

        private void tryResume() throws Exception {
            try {
                // Resumes at the byte count already on disk; with 4096 bytes present the transfer
                // continues from offset 4096.
                client.resumeDownload(remoteFile, localFile.length());
            } catch (Exception e) {
                // Any resume failure falls back to a full download of the whole remote file.
                client.download(localFile.getName(), remoteFile);
            }
        }

        // Applies the single-character XOR step of the embedded string masking.
        private static char[] decodeOperationChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x72;
            }
            return chars;
        }

        // Reverses the cyclic XOR masking of the embedded strings.
        private static String decodeOperationString(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 12;
                        break;
                    case 1:
                        key = 108;
                        break;
                    case 2:
                        key = 52;
                        break;
                    case 3:
                        key = 24;
                        break;
                    default:
                        key = 114;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

    }

    static {
        // Static initialisation completes before any instance exists, so encodedStrings is filled
        // when the constructor reads index 0.
        String[] strings = new String[2];
        DESCRIPTION = decodeString(decodeChars(""));
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        encodedStrings = strings;
        DESCRIPTORS = (new PropertyDescriptor[]{HOSTNAME_DESCRIPTOR, PORT_DESCRIPTOR, TIMEOUT_DESCRIPTOR, USERNAME_DESCRIPTOR, PASSWORD_DESCRIPTOR, POSTLOGIN_COMMAND_DESCRIPTOR, PASSIVE_MODE_DESCRIPTOR, new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false), new PropertyDescriptor(decodeString(decodeChars("")), new FileField(), true, false), TRANSFER_MODE_DESCRIPTOR, new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, false), RETRY_LIMIT_DESCRIPTOR, RETRY_INTERVAL_DESCRIPTOR, DEBUG_FILE_DESCRIPTOR, TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR});
    }

}
