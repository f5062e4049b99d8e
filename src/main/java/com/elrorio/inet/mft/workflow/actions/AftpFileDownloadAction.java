/*
 * Defines a workflow action that downloads one remote file through the AFTP client to a local
 * path. It supports retries and an optional checksum check. execute runs init, then downloadFile,
 * then setResultMessage, so the client exists before the transfer and the result message is set
 * only if the download did not throw. downloadFile deletes any existing local file and runs a
 * DownloadOperation under an Attemptable. The operation starts from scratch when the local file is
 * empty or absent, and otherwise resumes from the local file's current length.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.filetransfer.AftpFileTransfer;
import com.elrorio.util.Assert;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class AftpFileDownloadAction extends AbstractAftpAction {

    //<editor-fold desc="Configuration">
    protected static final String DESCRIPTION;

    /**
     * Shared connection, rate and congestion descriptors come first. Next are the three entries
     * built here (a string field, a file field and a boolean field defaulting to false), then the
     * shared retry, debug, error-message and logging descriptors.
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
                    decodeString(
                            decodeChars("")),
                    new StringField(),
                    true, false),
            new PropertyDescriptor(
                    decodeString(decodeChars("")),
                    new FileField(),
                    true, false),
            new PropertyDescriptor(
                    decodeString(
                            decodeChars("")),
                    new BooleanField(false),
                    false, false),

            RETRY_LIMIT_DESCRIPTOR,
            RETRY_INTERVAL_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };
    /**
     * Assigned in the static block at the end of the class. Index 0 is the result-message format
     * filled with remoteFile, and index 1 goes to the superclass constructor.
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
    private String remoteFile;
    private String localFile;
    private boolean performChecksum;
    //</editor-fold>

    public AftpFileDownloadAction() {
        // The static block has already run when the class was initialised, so decodedStrings is
        // populated before any instance is built.
        super(decodedStrings[1]);
    }

    public void setRemoteFile(String remoteFile) {
        // Null is rejected here because downloadFile builds a File from this value.
        Assert.notNull(remoteFile);
        this.remoteFile = remoteFile;
    }

    public void setLocalFile(String localFile) {
        Assert.notNull(localFile);
        this.localFile = localFile;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }


    @Override
    protected void execute() throws Exception {
        init();
        downloadFile();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void downloadFile() throws Exception {
        try {
            // File.length is 0 for a missing file, so deleting the old copy makes the first try
            // start from scratch rather than resume onto stale content.
            File local = new File(localFile);
            local.delete();
            DownloadOperation operation =
                    new DownloadOperation(client, remoteFile, local, performChecksum);

            // The third argument counts the first try on top of the configured retries, so a limit
            // of 3 gives 4.
            Attemptable<?> attemptable =
                    new Attemptable<>(operation, retryInterval, retryLimit + 1);
            attemptable.call();

            // Reached only when the Attemptable call returned without throwing, so listeners hear
            // only about completed downloads.
            fireExternalFileDownloaded(local);
        } finally {
            // Runs whether the transfer succeeded or threw, so the client is cleaned up on every
            // path.
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage =
                String.format(decodedStrings[0], remoteFile);
    }

    // Single-character strings get an extra XOR before the main decoding pass
    private static char[] decodeChars(String encoded) {
        // The returned array is the same one decodeString then rewrites in place. Arrays shorter
        // than two characters get one extra XOR on their first element.
        char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2f;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] data) {
        // The key depends on the position modulo 5. For example, index 7 uses the case-2 key and
        // index 10 uses the case-0 key.
        for (int i = 0; i < data.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 47;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        // Interning returns the canonical pooled instance for equal content.
        return new String(data).intern();
    }

    /**
     * Fills in the resumable-transfer hooks for one file. preOperation points the client at the
     * local file's directory, a fresh start downloads into that file's name, a resume continues
     * from the bytes already on disk, and postOperation optionally compares checksums.
     */
    public static class DownloadOperation extends ResumableTransferOperation {

        //<editor-fold desc="Fields">
        private final String remoteFile;
        private final File localFile;
        private final boolean performChecksum;
        //</editor-fold>

        public DownloadOperation(AftpFileTransfer client,
                                 String remoteFile,
                                 File localFile,
                                 boolean performChecksum) {
            super(client, null);

            this.remoteFile = remoteFile;
            this.localFile = localFile;
            this.performChecksum = performChecksum;
        }

        @Override
        protected void preOperation() throws Exception {
            // Needed because startOperationFromScratch passes only localFile.getName(), so the
            // directory has to be set on the client beforehand.
            client.setLocalDir(localFile.getParentFile());
        }


        @Override
        protected void postOperation() throws Exception {
            if (performChecksum) {
                // Runs only when enabled, and only after the transfer hook has finished.
                client.sameChecksum(localFile, remoteFile);
            }
        }

        @Override
        protected void startOperationFromScratch() throws Exception {
            client.download(localFile.getName(), remoteFile);
        }

        @Override
        protected void resumeOperation() throws Exception {
            // The offset is the local size. For example, if a failed try left 4096 bytes, the
            // download resumes at byte 4096.
            client.resumeDownload(remoteFile, localFile.length());
        }


        @Override
        protected boolean shouldResumeOperation() {
            // A missing or empty local file gives 0, which selects startOperationFromScratch. Any
            // leftover partial data selects resumeOperation.
            return localFile.length() > 0;
        }
    }

    static {
        // This block runs after the DESCRIPTORS initializer in textual order, and it is the only
        // place the two final fields are assigned.
        DESCRIPTION = decodeString(decodeChars(""));
        decodedStrings = new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
        };
    }
}
