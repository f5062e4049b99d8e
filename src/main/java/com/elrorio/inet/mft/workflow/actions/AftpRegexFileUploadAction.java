/*
 * Uploads the files in a local directory whose names match a wildcard or Java regular expression
 * to a remote directory through an AFTP client, retrying the transfer on failure. The setters fill
 * in the configuration; execute then builds the client and the matcher, runs an UploadOperation
 * through Attemptable, and formats a result message from the pattern. The operation lists matching
 * files into a queue before it transfers anything, then uploads them in order, with an optional
 * checksum check. After each successful file it calls back into this action, which fires the
 * external file-uploaded event.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.filetransfer.AftpFileTransfer;
import com.elrorio.util.Assert;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.regex.ExpressionType;
import com.elrorio.util.regex.FileMatcherFilter;
import com.elrorio.util.regex.Matcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class AftpRegexFileUploadAction extends AbstractAftpAction implements FileUploadListener {

    protected static final String DESCRIPTION = decodeString(decodeChars(""));

    /**
     * The ChoiceField offers exactly the two ExpressionType names that initMatcher compares
     * expressionType against.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = {
        HOSTNAME_DESCRIPTOR,
        PORT_DESCRIPTOR,
        USERNAME_DESCRIPTOR,
        PASSWORD_DESCRIPTOR,
        SECURITY_DESCRIPTOR,
        DOWNLOAD_RATE_DESCRIPTOR,
        UPLOAD_RATE_DESCRIPTOR,
        CONGESTION_CONTROL_DESCRIPTOR,
        new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
        new PropertyDescriptor(
            decodeString(decodeChars("")),
            new ChoiceField(new String[]{ExpressionType.JAVA_REGULAR_EXPRESSION.getName(), ExpressionType.WILDCARD.getName()}, false),
            false,
            false
        ),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, false),
        RETRY_LIMIT_DESCRIPTOR,
        RETRY_INTERVAL_DESCRIPTOR,
        DEBUG_FILE_DESCRIPTOR,
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };

    protected String localDirectory;
    protected String regularExpression;
    protected String expressionType;
    protected String remoteDirectory;
    protected boolean performChecksum;

    /**
     * Built by initMatcher and passed to UploadOperation, so init must run before uploadFiles.
     */
    protected Matcher matcher;

    public AftpRegexFileUploadAction() {
        super(decodedStrings[0]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setLocalDirectory(String localDirectory) {
        Assert.notNull(localDirectory);
        this.localDirectory = localDirectory;
    }

    public void setRegularExpression(String regularExpression) {
        Assert.notNull(regularExpression);
        this.regularExpression = regularExpression;
    }

    /**
     * There is no null check here; null or any string other than the wildcard name makes
     * initMatcher build a Java regular expression matcher.
     */
    public void setExpressionType(String expressionType) {
        this.expressionType = expressionType;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    //Triggers the external file uploaded event.
    public void onFileUploaded(File file) {
        fireExternalFileUploaded(file);
    }

    @Override
    protected void execute() throws Exception {
        // Order matters: uploadFiles needs the client and matcher from init, and the result
        // message is set only if the upload does not throw.
        init();
        uploadFiles();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
        initMatcher();
    }

    protected void uploadFiles() throws Exception {
        try {
            // connect runs before Attemptable, so a failed connect is not retried, but the finally
            // block still calls cleanup.
            client.connect();
            UploadOperation operation =
                new UploadOperation(client, remoteDirectory, new File(localDirectory), matcher, performChecksum, this);
            // The count passed is retryLimit + 1, so the first try is counted as well, for example
            // 3 for a retry limit of 2, with retryInterval passed for the spacing.
            new Attemptable<>(operation, retryInterval, retryLimit + 1).call();
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        // The format string takes the pattern as its single argument, not a file count or file
        // names.
        resultMessage = String.format(decodedStrings[1], regularExpression);
    }

    protected void initMatcher() throws Exception {
        // The name must match exactly; for example "WILDCARD"-style mismatched case or an unset
        // type falls through to the regular expression branch.
        matcher = ExpressionType.WILDCARD.getName().equals(expressionType)
            ? ExpressionType.WILDCARD.createMatcher(regularExpression)
            : ExpressionType.JAVA_REGULAR_EXPRESSION.createMatcher(regularExpression);
    }

    public static class UploadOperation extends TransferOperation {

        private final Matcher fileMatcher;
        private final File localDirectory;
        private final boolean performChecksum;
        private final FileUploadListener listener;
        /**
         * Filled by populateFileQueue in preOperation; performOperation relies on it being
         * non-null.
         */
        private Queue<File> fileQueue;
        private File currentFile;

        public UploadOperation(AftpFileTransfer client, String dir, File localDirectory, Matcher fileMatcher,
                               boolean performChecksum, FileUploadListener listener) {
            super(client, dir);
            this.fileMatcher = fileMatcher;
            this.localDirectory = localDirectory;
            this.performChecksum = performChecksum;
            this.listener = listener;
        }

        @Override
        protected void preOperation() throws Exception {
            super.preOperation();
            // The client's local directory is set before listing, so uploads resolve against the
            // same directory that was scanned.
            client.setLocalDir(localDirectory);
            populateFileQueue();
        }

        @Override
        protected void performOperation() throws Exception {
            // The flag is read once, so a change during the loop has no effect; when it is true,
            // only the first queued file is uploaded per call.
            boolean fallThrough = AbstractRemoteAction.fallThroughEnabled;
            while (!fileQueue.isEmpty()) {
                // peek rather than poll keeps the file at the head if upload or checksum throws;
                // it is removed only after both succeed.
                currentFile = fileQueue.peek();
                client.upload(currentFile);
                checkIntegrity();
                fileQueue.remove();
                // The listener runs after removal, so the event is fired only for files that
                // finished uploading.
                listener.onFileUploaded(currentFile);
                if (fallThrough) {
                    break;
                }
            }
        }

        private void populateFileQueue() throws Exception {
            // A new queue replaces any earlier one on each call.
            fileQueue = new LinkedList<File>();
            if (!localDirectory.exists()) {
                throw new FileNotFoundException(localDirectory.getPath());
            }
            FileMatcherFilter filter = new FileMatcherFilter(fileMatcher);
            // Only entries the filter accepts are queued, in the order listFiles returns them; an
            // empty directory leaves the queue empty, and performOperation then uploads nothing.
            fileQueue.addAll(Arrays.asList(localDirectory.listFiles(filter)));
        }

        private void checkIntegrity() throws Exception {
            if (performChecksum) {
                // Compares the local file with the remote file of the same name in the remote
                // directory, only when performChecksum was set.
                client.sameChecksum(currentFile, currentFile.getName());
            }
        }
    }

    /**
     * Index 0 is passed to the superclass constructor and index 1 is the format string for the
     * result message.
     */
    private final static String[] decodedStrings;

    static {
        decodedStrings = new String[2];
        decodedStrings[0] = decodeString(decodeChars(""));
        decodedStrings[1] = decodeString(decodeChars(""));
    }

    private static char[] decodeChars(String chars) {
        char[] result = chars.toCharArray();
        if (result.length < 2) {
            result[0] ^= 117;
        }
        return result;
    }

    private static String decodeString(char[] chars) {
        char[] result = chars;
        for (int i = 0, length = result.length; i < length; i += 1) {
            // Each character is XORed in place with one of five keys chosen by index mod 5, so
            // indexes 0, 5 and 10 share a key; the result is interned.
            result[i] ^= i % 5 == 0 ? 47 : i % 5 == 1 ? 26 : i % 5 == 2 ? 86 : i % 5 == 3 ? 53 : 117;
        }
        return new String(result).intern();
    }
}
