/*
 * Defines a workflow action that uploads one local file into a remote directory. It can refuse to
 * overwrite an existing file, retries failed attempts and can check checksums. execute runs init,
 * which creates the client and the target File, then uploadFile. uploadFile connects, checks the
 * remote listing, runs an UploadOperation under an Attemptable, fires the upload event and sets
 * the result message. An existing remote file with overwrite disabled is not an error:
 * FileExistsException is caught and a separate message is recorded. UploadOperation counts
 * disconnects, so the first try uploads from scratch and later tries resume from the size already
 * on the server.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.filetransfer.AftpFileTransfer;
import com.elrorio.filetransfer.FileTransferRemoteFile;
import com.elrorio.util.Assert;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.Enumeration;

public class AftpFileUploadAction extends AbstractAftpAction {

    //<editor-fold desc="Configuration">
    protected static final String DESCRIPTION =
            decodeString(decodeChars(""));
    /**
     * The four action-specific entries sit between the shared connection and retry descriptors: a
     * file field, a string field, a boolean defaulting to true and a boolean defaulting to false.
     * The trailing comma after the last element is legal in a Java array initializer.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            HOSTNAME_DESCRIPTOR,
            PORT_DESCRIPTOR,
            USERNAME_DESCRIPTOR,
            PASSWORD_DESCRIPTOR,
            SECURITY_DESCRIPTOR,
            DOWNLOAD_RATE_DESCRIPTOR,
            UPLOAD_RATE_DESCRIPTOR,
            CONGESTION_CONTROL_DESCRIPTOR,

            new PropertyDescriptor(
                    decodeString(decodeChars("")),
                    new FileField(),
                    true, false),
            new PropertyDescriptor(
                    decodeString(decodeChars("")),
                    new StringField(),
                    true, false),
            new PropertyDescriptor(
                    decodeString(decodeChars("")),
                    new BooleanField(true),
                    false, false),
            new PropertyDescriptor(
                    decodeString(decodeChars("")),
                    new BooleanField(false),
                    false, false),

            RETRY_LIMIT_DESCRIPTOR,
            RETRY_INTERVAL_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR,
    };
    /**
     * Index 0 goes to the superclass constructor. Index 1 is the message used when the upload is
     * skipped because the file exists, and index 2 is the success message. Both messages are
     * formatted with localFile.
     */
    private static final String[] decodedStrings;

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }
    //</editor-fold>

    //<editor-fold desc="Fields">
    protected String localFile;
    protected String remoteDirectory;
    protected boolean overwriteIfFileExists;
    protected boolean performChecksum;

    /**
     * Built in init from localFile. It is shared by the existence check, the upload operation and
     * the uploaded event, so uploadFile must only run after init.
     */
    protected File target;
    //</editor-fold>

    public AftpFileUploadAction() {
        super(decodedStrings[0]);
    }

    //<editor-fold desc="Setters">
    public void setLocalFile(String localFile) {
        // Null is rejected because init passes this value to the File constructor.
        Assert.notNull(localFile);
        this.localFile = localFile;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public void setOverwriteIfFileExists(boolean overwriteIfFileExists) {
        this.overwriteIfFileExists = overwriteIfFileExists;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }
    //</editor-fold>

    @Override
    protected void execute() throws Exception {
        init();
        uploadFile();
    }

    protected void init() throws Exception {
        initClient();
        target = new File(localFile);
    }

    protected void uploadFile() throws Exception {
        try {
            // The connection must be open before fileExists reads the remote listing.
            client.connect();
            // The FileExistsException thrown here is caught further down, so the action ends
            // normally without uploading.
            assertFileUploadAllowed();

            UploadOperation operation =
                    new UploadOperation(client, target, remoteDirectory, performChecksum);
            // The first try plus retryLimit retries, so a limit of 2 yields 3 tries.
            Attemptable<?> attemptable =
                    new Attemptable<>(operation, retryInterval, retryLimit + 1);
            attemptable.call();

            // Skipped when the transfer throws or the file already exists, so the event reports
            // only completed uploads.
            fireExternalFileUploaded(target);

            resultMessage = String.format(decodedStrings[2], localFile);
        } catch (FileExistsException e) {
            // No upload event fires on this path, and the result message records the skip instead.
            resultMessage = String.format(decodedStrings[1], localFile);
        } finally {
            cleanup();
        }
    }


    protected void assertFileUploadAllowed() throws Exception {
        // With overwrite enabled, the remote listing is never fetched.
        if (!overwriteIfFileExists && fileExists()) {
            throw new FileExistsException();
        }
    }

    protected boolean fileExists() throws Exception {
        boolean fallThroughEnabled = AbstractRemoteAction.fallThroughEnabled;
        String filename = target.getName();
        // This leaves the client positioned in remoteDirectory, which is also the directory the
        // UploadOperation is given.
        client.setDir(remoteDirectory);
        Enumeration dirListing = client.getDirListing();
        while (dirListing.hasMoreElements()) {
            FileTransferRemoteFile remoteFile = (FileTransferRemoteFile) dirListing.nextElement();
            // The name comparison is exact and case-sensitive, and it returns on the first
            // matching entry.
            if (filename.equals(remoteFile.getFilename())) {
                return true;
            }
            // When fall-through is enabled, only the first listing entry is compared. A matching
            // file later in the listing then reports false.
            if (fallThroughEnabled) {
                break;
            }
        }
        return false;
    }

    // Single-character strings get an extra XOR before the main decoding pass
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            // Same in-place preparation as in the other actions, with a different one-off XOR
            // value for arrays shorter than two characters.
            chars[0] ^= 0x34;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] data) {
        // For example, position 5 uses the case-0 key and position 8 uses the case-3 key.
        for (int i = 0; i < data.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 52;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }

    /**
     * A checked signal passed from assertFileUploadAllowed to uploadFile. It carries no data.
     */
    protected static class FileExistsException extends Exception {
    }

    /**
     * Decides between a fresh upload and a resume by counting disconnects rather than by
     * inspecting any file.
     */
    public static class UploadOperation extends ResumableTransferOperation {
        private final File localFile;
        private final boolean performChecksum;
        /**
         * Starts at 0 and rises with each disconnect, and shouldResumeOperation reads it.
         */
        private int attempt;

        /**
         * Private, so only the enclosing action creates these operations.
         */
        private UploadOperation(AftpFileTransfer client,
                                File localFile,
                                String remoteDir,
                                boolean performChecksum) {
            super(client, remoteDir);

            this.performChecksum = performChecksum;
            this.localFile = localFile;
        }

        @Override
        protected void postOperation() throws Exception {
            if (performChecksum) {
                // The remote name is the local file's name because upload(localFile) stores it
                // under that name.
                client.sameChecksum(localFile, localFile.getName());
            }
        }

        @Override
        protected void disconnect() {
            super.disconnect();
            // After any disconnect, later tries resume instead of restarting the upload.
            attempt++;
        }

        @Override
        protected void startOperationFromScratch() throws Exception {
            client.upload(localFile);
        }

        @Override
        protected void resumeOperation() throws Exception {
            // Asks the server how much of the file already arrived. For example, a remote size of
            // 10240 makes resumeUpload continue from offset 10240 of the local file.
            long filepos = client.getFilesize(localFile.getName());
            client.resumeUpload(localFile, filepos);
        }

        @Override
        protected boolean shouldResumeOperation() {
            return attempt > 0;
        }
    }


    static {
        // DESCRIPTION is set by its own initializer before DESCRIPTORS. Only decodedStrings is
        // filled here.
        decodedStrings = new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
        };
    }

}
