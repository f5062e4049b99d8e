/*
 * Defines a workflow action that downloads every regular file in a remote directory whose name
 * matches a Java regex or wildcard pattern into a local directory. execute runs init, which builds
 * the client and the matcher, then downloadFiles, then setResultMessage. downloadFiles connects
 * and runs a DownloadOperation under an Attemptable, passing this action as the listener. The
 * operation fills a queue from the remote listing in preOperation and drains it in
 * performOperation. For each queued file it checks that the name stays inside the local directory,
 * downloads it, optionally verifies the checksum, removes it from the queue and reports it back.
 * onFileDownloaded forwards each report to fireExternalFileDownloaded, so the action raises one
 * event per completed file.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.filetransfer.AftpFileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferRemoteFile;
import com.elrorio.util.Assert;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.regex.ExpressionType;
import com.elrorio.util.regex.Matcher;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Queue;

public class AftpRegexFileDownloadAction extends AbstractAftpAction implements FileDownloadListener {

    //<editor-fold desc="Configuration">
    private static final String DESCRIPTION;

    /**
     * Five action-specific entries sit between the shared connection and retry descriptors: two
     * string fields, a choice between the Java regex and wildcard type names, a directory field
     * and a boolean defaulting to false.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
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
                    decodeString(
                            decodeChars("")),
                    new StringField(),
                    true, false),
            new PropertyDescriptor(
                    decodeString(
                            decodeChars("")),
                    new ChoiceField(new String[]{
                            ExpressionType.JAVA_REGULAR_EXPRESSION.getName(),
                            ExpressionType.WILDCARD.getName()},
                            false),
                    false, false),
            new PropertyDescriptor(
                    decodeString(
                            decodeChars("")),
                    new DirectoryField(),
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
     * Index 0 is the result-message format filled with regularExpression, and index 1 goes to the
     * superclass constructor.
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
    protected String remoteDirectory;
    protected String regularExpression;
    protected String expressionType;
    protected String localDirectory;
    protected boolean performChecksum;

    /**
     * Built by initMatcher during init. The DownloadOperation uses it to filter remote file names.
     */
    protected Matcher matcher;
    //</editor-fold>

    public AftpRegexFileDownloadAction() {
        super(decodedStrings[1]);
    }

    public void setRemoteDirectory(String remoteDirectory) {
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public void setRegularExpression(String regularExpression) {
        Assert.notNull(regularExpression);
        this.regularExpression = regularExpression;
    }

    public void setExpressionType(String expressionType) {
        // Null is accepted here, and initMatcher treats a null type as the Java regex type.
        this.expressionType = expressionType;
    }

    public void setLocalDirectory(String localDirectory) {
        Assert.notNull(localDirectory);
        this.localDirectory = localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }


    @Override
    public void onFileDownloaded(File downloadedFile) {
        // This is how the operation reports each finished file back to the action.
        fireExternalFileDownloaded(downloadedFile);
    }

    @Override
    protected void execute() throws Exception {
        init();
        downloadFiles();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
        initMatcher();
    }

    protected void downloadFiles() throws Exception {
        try {
            // The connection is opened before the operation reads the directory listing in
            // preOperation.
            client.connect();

            DownloadOperation operation =
                    new DownloadOperation(client,
                            remoteDirectory,
                            new File(localDirectory),
                            matcher,
                            performChecksum,
                            this);
            Attemptable<?> attemptable =
                    new Attemptable<>(operation, retryInterval, retryLimit + 1);
            // Per-file progress lives in the operation's queue, which is only shortened after a
            // file downloads and passes its check.
            attemptable.call();
        } finally {
            // Runs on success or failure, so the client is released on every path.
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage =
                String.format(decodedStrings[0], regularExpression);
    }

    protected void initMatcher() throws Exception {
        // Only an exact match with the wildcard type's name picks wildcard matching. Any other
        // value, including null, falls back to a Java regular expression.
        matcher = ExpressionType.WILDCARD.getName().equals(expressionType)
                ? ExpressionType.WILDCARD.createMatcher(regularExpression)
                : ExpressionType.JAVA_REGULAR_EXPRESSION.createMatcher(regularExpression);
    }

    // Single-character strings get an extra XOR before the main decoding pass
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            // Same in-place preparation as in the other actions, with its own one-off XOR value
            // for arrays shorter than two characters.
            chars[0] ^= 4;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] data) {
        // For example, index 6 uses the case-1 key and index 9 uses the default key.
        for (int i = 0; i < data.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 4;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }

    /**
     * Extends TransferOperation rather than ResumableTransferOperation, so each file is downloaded
     * whole. The queue and current-file fields carry state between preOperation and
     * performOperation.
     */
    public static class DownloadOperation extends TransferOperation {


        //<editor-fold desc="Fields">
        private final Matcher fileMatcher;
        private final File localDirectory;
        private final boolean performChecksum;
        private final FileDownloadListener listener;

        /**
         * A new queue is made on each populateFileQueue call, so entries from an earlier listing
         * never accumulate.
         */
        private Queue<FileTransferRemoteFile> fileQueue;
        private FileTransferRemoteFile currentFile;
        private File localFile;
        //</editor-fold>

        public DownloadOperation(AftpFileTransfer client,
                                 String remoteDir,
                                 File localDirectory,
                                 Matcher fileMatcher,
                                 boolean performChecksum,
                                 FileDownloadListener listener) {
            super(client, remoteDir);

            this.fileMatcher = fileMatcher;
            this.localDirectory = localDirectory;
            this.performChecksum = performChecksum;
            this.listener = listener;
        }

        @Override
        protected void preOperation() throws Exception {
            // The superclass hook runs first, then the local directory is set, and only then is
            // the remote listing read into the queue.
            super.preOperation();
            client.setLocalDir(localDirectory);
            populateFileQueue();
        }

        @Override
        protected void performOperation() throws Exception {
            // When fall-through is enabled, the loop returns after the first downloaded file, even
            // if more are queued.
            boolean fallThroughEnabled = AbstractRemoteAction.fallThroughEnabled;
            while (!fileQueue.isEmpty()) {
                // peek rather than poll, so a file whose download or checksum throws stays at the
                // head of the queue.
                currentFile = fileQueue.peek();

                downloadCurrentFile();
                checkIntegrity();

                // The file is removed and reported only after it has downloaded and passed its
                // integrity check.
                fileQueue.remove();
                listener.onFileDownloaded(localFile);

                if (fallThroughEnabled) {
                    return;
                }
            }
        }

        private void populateFileQueue() throws FileTransferException {
            boolean fallThroughEnabled = AbstractRemoteAction.fallThroughEnabled;
            // Rebuilt from scratch on each call, so a repeated preOperation starts from the
            // current listing.
            fileQueue = new LinkedList<FileTransferRemoteFile>();

            Enumeration dirListing = client.getDirListing();
            while (dirListing.hasMoreElements()) {
                FileTransferRemoteFile remoteFile =
                        (FileTransferRemoteFile) dirListing.nextElement();
                // Directories that match the pattern are skipped, and only regular files are
                // queued.
                if (fileMatcher.matches(remoteFile.getFilename())) {
                    if (!remoteFile.isDirectory()) {
                        fileQueue.offer(remoteFile);
                    }
                }
                // When fall-through is enabled, only the first listing entry is examined, whether
                // or not it matched.
                if (fallThroughEnabled) {
                    return;
                }
            }
        }

        private void downloadCurrentFile() throws Exception {
            String filename = currentFile.getFilename();
            // Rejects remote names that would resolve to the local directory itself or anywhere
            // outside it.
            if (!isInsideLocalDirectory(filename)) {
                throw new IOException("Remote file name resolves outside the local directory: " + filename);
            }
            // The remote name doubles as the local name, which is why the containment check above
            // is needed. The returned File is what the listener and checksum receive.
            localFile = client.download(filename, filename);
        }

        /**
         * Both paths are canonicalised so that ".." parts and links are resolved before comparing.
         * With base /data/in, "a.txt" gives /data/in/a.txt and returns true, while "../x" gives
         * /data/x and returns false. "." resolves to the base itself and is rejected by the
         * equality check. Path.startsWith compares whole name elements, so /data/inbox does not
         * count as being inside /data/in.
         */
        private boolean isInsideLocalDirectory(String filename) throws IOException {
            File base = localDirectory.getCanonicalFile();
            File target = new File(base, filename).getCanonicalFile();
            return !target.equals(base) && target.toPath().startsWith(base.toPath());
        }

        private void checkIntegrity() throws Exception {
            if (performChecksum) {
                // Compares the downloaded copy with the remote file of the same name, and only
                // when enabled.
                client.sameChecksum(localFile, currentFile.getFilename());
            }
        }
    }

    static {
        // This block runs after the DESCRIPTORS initializer and is the only place the two final
        // fields are assigned.
        DESCRIPTION = decodeString(decodeChars(""));
        decodedStrings = new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
        };
    }
}
