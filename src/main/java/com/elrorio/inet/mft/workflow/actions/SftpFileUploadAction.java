/*
 * Uploads one local file over SFTP into a remote directory as a workflow action, with retries and
 * optional resume. execute() calls init(), which sets up the client and turns the local path into
 * the target File, then uploadFile(). That method connects, refuses the upload through
 * FileExistsException when overwriting is off and the remote directory already lists that name,
 * and otherwise runs an UploadOperation through an Attemptable. The operation reuses the outer
 * connection while it is open, and its attempt counter, raised in cleanup() after every call, lets
 * later calls resume from the size already on the server. The result message records success or
 * the skipped upload, and cleanup() runs on every path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.Enumeration;
import java.util.concurrent.Callable;

/**
 * Workflow action which can be used to upload a file to sftp server.
 */
public class SftpFileUploadAction extends AbstractSftpAction {

    /**
     * Resolved once at class load through the helpers at the end of this class and returned by
     * getDescription().
     */
    protected static final String DESCRIPTION = decodeString(decodeChars(""));

    protected static final PropertyDescriptor[] DESCRIPTORS;

    private static final String[] messages = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };


    protected String localFile;
    protected String remoteDirectory;
    /**
     * Default true, so the remote listing check in assertFileUploadAllowed() is skipped unless set
     * to false.
     */
    protected boolean overwriteIfFileExists = true;
    /**
     * Default true, which lets UploadOperation resume on any call after its first.
     */
    protected boolean resumeOnFail = true;
    /**
     * Built from localFile in init(); the existence check compares its name and the upload sends
     * this File.
     */
    protected File target;


    static {
        // Shared SFTP descriptors plus four specific to this action: a FileField, a StringField,
        // and two BooleanField(true) entries, in line with the true initial values of
        // overwriteIfFileExists and resumeOnFail.
        DESCRIPTORS = new PropertyDescriptor[]{
                HOSTNAME_DESCRIPTOR,
                PORT_DESCRIPTOR,
                TIMEOUT_DESCRIPTOR,
                USERNAME_DESCRIPTOR,
                PASSWORD_DESCRIPTOR,
                PRIVATE_KEY_FILE_DESCRIPTOR,
                PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR,
                HOST_KEY_DESCRIPTOR,
                new PropertyDescriptor(decodeString(decodeChars("")), new FileField(), true, false),
                new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
                TRANSFER_MODE_DESCRIPTOR,
                new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(true), false, false),
                RETRY_LIMIT_DESCRIPTOR,
                RETRY_INTERVAL_DESCRIPTOR,
                new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(true), false, false),
                UPLOAD_BUFFER_SIZE_DESCRIPTOR,
                DOWNLOAD_BUFFER_SIZE_DESCRIPTOR,
                USE_ADAPTIVE_CONNECTION_DESCRIPTOR,
                START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR,
                DEBUG_FILE_DESCRIPTOR,
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR,
        };
    }

    public SftpFileUploadAction() {
        // Passes messages[0] to the superclass constructor, while messages[1] and messages[2]
        // serve as result formats.
        super(messages[0]);
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @SuppressWarnings("unused")
    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    @SuppressWarnings("unused")
    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    @SuppressWarnings("unused")
    public void setOverwriteIfFileExists(boolean overwriteIfFileExists) {
        this.overwriteIfFileExists = overwriteIfFileExists;
    }

    @SuppressWarnings("unused")
    public void setResumeOnFail(boolean resumeOnFail) {
        this.resumeOnFail = resumeOnFail;
    }

    /**
     * Upload single file to remote sftp server following the action properties.
     *
     * @throws Exception if error happened during file upload
     */
    @Override
    protected void execute() throws Exception {
        init();
        uploadFile();
    }

    protected void init() throws Exception {
        initClient();
        // new File does no I/O, so a nonexistent path is not rejected here.
        target = new File(localFile);
    }

    protected void uploadFile() throws Exception {
        try {
            // Connected before the existence check because fileExists() lists the remote
            // directory; UploadOperation reuses this connection on its first call.
            client.connect();
            assertFileUploadAllowed();
            com.elrorio.inet.mft.workflow.actions.SftpFileUploadAction.UploadOperation callable = new UploadOperation(client, target, remoteDirectory, transferMode, resumeOnFail);
            // Passes retryLimit + 1 as the count, e.g. 4 for a retry limit of 3.
            new Attemptable<>(callable, retryInterval, retryLimit + 1).call();
            fireExternalFileUploaded(target);
            // Set only after the Attemptable call returns; a failure propagates with resultMessage
            // unchanged, while a refused upload records messages[2] below and returns normally.
            resultMessage = String.format(messages[1], localFile);
        } catch (FileExistsException e) {
            resultMessage = String.format(messages[2], localFile);
        } finally {
            // Runs on success, refusal and failure alike.
            cleanup();
        }
    }

    protected void assertFileUploadAllowed() throws Exception {
        // The remote listing is fetched only when overwriting is disabled; otherwise the upload
        // proceeds without checking.
        if (!overwriteIfFileExists) {
            if (fileExists())
                throw new FileExistsException();
        }
    }

    protected boolean fileExists() throws Exception {
        // Compared by bare file name against entries of remoteDirectory, which setDir() selects
        // before the listing is read.
        String filename = target.getName();
        client.setDir(remoteDirectory);
        Enumeration files = client.getDirListing();
        while (files.hasMoreElements()) {
            SftpFile file = (SftpFile) files.nextElement();
            if (filename.equals(file.getFilename()))
                return true;
            if (fallThroughEnabled) break;
        }
        return false;
    }


    /**
     * Uploads single file to remote host via SFTP.
     */
    public static class UploadOperation implements Callable<Void> {

        private final Sftp client;
        private final File localFile;
        private final String remoteDirectory;
        private final String transferMode;
        private final boolean resumeOnFail;
        /**
         * Counts finished calls, starting at 0, so the first call never resumes.
         */
        private int attempt;

        /**
         * Index 1 selects ASCII, 2 binary and 0 automatic in initTransferMode(), an order
         * different from DownloadOperation's array.
         */
        private static final String[] modes = new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))};

        public UploadOperation(Sftp client, File localFile, String remoteDirectory, String transferMode, boolean resumeOnFail) {
            this.client = client;
            this.localFile = localFile;
            this.remoteDirectory = remoteDirectory;
            this.transferMode = transferMode;
            this.resumeOnFail = resumeOnFail;
        }

        /**
         * Uploads single file to remote host via SFTP.
         *
         * @return null
         * @throws Exception if some error happened during upload
         */
        @Override
        public Void call() throws Exception {
            try {
                connect();
                prepareOperation();
                uploadFile();
                return null;
            } finally {
                cleanup();
            }
        }

        private void connect() throws Exception {
            // On the first call the client is usually still connected from the enclosing
            // uploadFile(); after cleanup() disconnects, later calls reconnect here.
            if (!client.isConnected())
                client.connect();
        }

        private void prepareOperation() throws Exception {
            // Set on every call because calls after the first run on a new connection.
            client.setDir(remoteDirectory);
            initTransferMode();
        }

        private void uploadFile() throws Exception {
            // Unless fallThroughEnabled is set, a resume attempt ends the method; otherwise the
            // full upload below runs as well.
            if (shouldResume()) {
                tryResume();
                if (!fallThroughEnabled) return;
            }
            client.upload(localFile);
        }

        private void cleanup() {
            client.disconnect();
            // Incremented after disconnecting, on success or failure, so the next call knows an
            // attempt already ran.
            attempt++;
        }

        private void initTransferMode() {
            // A transferMode matching none of the names calls no setter, leaving the client's mode
            // as it was.
            if (modes[1].equals(transferMode)) {
                client.setAscii();
                if (!fallThroughEnabled) return;
            }
            if (modes[2].equals(transferMode)) {
                client.setBinary();
                if (!fallThroughEnabled) return;
            }
            if (modes[0].equals(transferMode)) {
                client.setAuto(true);
            }
        }

        private boolean shouldResume() {
            // Example: with resumeOnFail true, call 1 sees attempt 0 and uploads in full; call 2
            // after a failure sees attempt 1 and resumes.
            return attempt > 0 && resumeOnFail;
        }

        private void tryResume() throws Exception {
            try {
                // The size of the same-named remote file serves as the resume offset; if it cannot
                // be read or the resume fails, the whole file is uploaded again.
                long filesize = client.getFilesize(localFile.getName());
                client.resumeUpload(localFile, filesize);
            } catch (Exception e) {
                client.upload(localFile);
            }
        }

        /**
         * Applies an extra XOR only to single-character input before decodeString runs.
         */
        private static char[] decodeChars(String string) {
            char[] chars = string.toCharArray();
            if (chars.length < 2) chars[0] = (char) (chars[0] ^ 109);
            return chars;
        }

        private static String decodeString(char[] chars) {
            // XORs each character with one of five values picked by its index mod 5, then interns
            // the result.
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 114 : i % 5 == 1 ? 33 : i % 5 == 2 ? 120 : i % 5 == 3 ? 7 : 109));
            }
            return new String(chars).intern();
        }
    }

    /**
     * Thrown by assertFileUploadAllowed() and caught in uploadFile(), so it does not propagate out
     * of execute().
     */
    protected static class FileExistsException extends Exception {
    }


    private static char[] decodeChars(String string) {
        // Same scheme as the nested class's helper, with its own XOR value.
        char[] chars = string.toCharArray();
        if (chars.length < 2) chars[0] = (char) (chars[0] ^ 2);
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // Same index-mod-5 XOR as the nested helper, with a different set of five values.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 97 : i % 5 == 1 ? 15 : i % 5 == 2 ? 106 : i % 5 == 3 ? 50 : 2));
        }
        return new String(chars).intern();
    }

}
