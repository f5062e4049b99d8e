/*
 * Downloads every regular file in a remote directory whose name matches a Java regular expression
 * or a wildcard pattern into a local directory. execute runs init, which sets up the client and
 * the matcher, then downloadFiles, then setResultMessage. downloadFiles connects, builds a queue
 * of matching entries and gives that queue to a DownloadOperation run by Attemptable. The queue is
 * shared across attempts, so files finished in an earlier attempt are not fetched again. Each
 * downloaded file comes back through onFileDownloaded, and names that would resolve outside the
 * local directory are left out of the queue.
 */
package com.elrorio.inet.mft.workflow.actions;

import static com.elrorio.inet.mft.workflow.actions.AbstractRemoteAction.fallThroughEnabled;
import com.elrorio.filetransfer.FileTransferRemoteFile;
import com.elrorio.inet.mft.TradingPartnerTransfer;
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
import java.util.concurrent.Callable;

public class TradingPartnerRegexFileDownloadAction extends AbstractTradingPartnerAction implements FileDownloadListener {

    protected static final String DESCRIPTION;

    protected static final PropertyDescriptor[] DESCRIPTORS;

    /**
     * Index 1 is the name passed to the superclass constructor; index 0 formats the result message
     * with the pattern.
     */
    private static final String[] STRINGS;

    static {
        String[] strings = new String[2];
        DESCRIPTION = decode(toChars(""));
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        STRINGS = strings;

        DESCRIPTORS = new PropertyDescriptor[]{
                PARTNER_DESCRIPTOR,
                new PropertyDescriptor(
                        decode(toChars("")),
                        new StringField(), true, false),
                new PropertyDescriptor(decode(toChars("")), new StringField(), true, false),
                new PropertyDescriptor(decode(toChars("")),
                        new ChoiceField(new String[]{ExpressionType.JAVA_REGULAR_EXPRESSION.getName(),
                                ExpressionType.WILDCARD.getName()}, false), false, false),
                new PropertyDescriptor(
                        decode(toChars("")), new DirectoryField(), true, false),
                PASSIVE_MODE_DESCRIPTOR,
                TRANSFER_MODE_DESCRIPTOR,
                new PropertyDescriptor(
                        decode(toChars("")), new BooleanField(false), false, false),

                RETRY_LIMIT_DESCRIPTOR,
                RETRY_INTERVAL_DESCRIPTOR,
                THREADS_DESCRIPTOR,
                DEBUG_FILE_DESCRIPTOR,
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    protected String remoteDirectory;
    protected String regularExpression;
    protected String expressionType;
    protected String localDirectory;
    protected boolean performChecksum;

    protected Matcher matcher;
    /**
     * Filled by initFileList and drained from the head by DownloadOperation, which holds a
     * reference to this same queue object.
     */
    protected Queue<FileTransferRemoteFile> files;

    public TradingPartnerRegexFileDownloadAction() {
        super(STRINGS[1]);
        // Java regular expression is the default; setExpressionType can switch it to wildcard.
        expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        // Each of these setters rejects null through Assert.notNull before storing the value.
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public void setRegularExpression(String regularExpression) {
        Assert.notNull(regularExpression);
        this.regularExpression = regularExpression;
    }

    public void setExpressionType(String expressionType) {
        Assert.notNull(expressionType);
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
    public void onFileDownloaded(File file) {
        // DownloadOperation calls this once per file, after the file has been downloaded, checked
        // and removed from the queue.
        fireExternalFileDownloaded(file);
    }

    @Override
    protected void execute() throws Exception {
        init();
        downloadFiles();
        // Reached only when downloadFiles returns normally, so a failed run leaves resultMessage
        // unset by this action.
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
        initMatcher();
    }

    protected void downloadFiles() throws Exception {
        try {
            connect();
            initFileList();

            DownloadOperation operation = new DownloadOperation(client,
                    remoteDirectory,
                    new File(localDirectory),
                    passive,
                    transferMode,
                    performChecksum,
                    files,
                    this);
            // retryLimit + 1 is passed so the count includes the first attempt, giving a count of
            // 1 when retryLimit is 0.
            new Attemptable<Void>(operation, retryInterval, retryLimit + 1).call();
        } finally {
            // Runs even when listing or downloading throws.
            cleanup();
        }
    }

    protected void setResultMessage() {
        // The message reports the pattern used, not how many files were downloaded.
        resultMessage = String.format(STRINGS[0], regularExpression);
    }

    protected void initMatcher() throws Exception {
        // Any expressionType other than the wildcard name, including an unknown one, falls through
        // to a Java regular-expression matcher.
        matcher = ExpressionType.WILDCARD.getName().equals(expressionType)
                ? ExpressionType.WILDCARD.createMatcher(regularExpression)
                : ExpressionType.JAVA_REGULAR_EXPRESSION.createMatcher(regularExpression);
    }

    @Override
    protected void connect() throws Exception {
        // Setting both directories after the base connect makes the listing in initFileList come
        // from remoteDirectory.
        super.connect();

        client.setLocalDir(new File(localDirectory));
        client.setDir(remoteDirectory);
    }

    /**
     * A new queue is built on each run; an entry is kept only if the matcher accepts its name, it
     * is not a directory and its name stays inside the local directory.
     */
    protected void initFileList() throws Exception {
        files = new LinkedList<FileTransferRemoteFile>();
        for (Enumeration remoteFiles = client.getDirListing(); remoteFiles.hasMoreElements(); ) {
            FileTransferRemoteFile file = (FileTransferRemoteFile) remoteFiles.nextElement();

            if (matcher.matches(file.getFilename()) && !file.isDirectory()
                    && isInsideLocalDirectory(file.getFilename())) {
                files.offer(file);
            }

            if (fallThroughEnabled) {
                break;
            }
        }
    }

    /**
     * Canonicalizes both the base and base plus filename, which resolves ".." and symbolic links,
     * then walks up the parents looking for the base. With base /data/in, "a.txt" gives
     * /data/in/a.txt, whose parent equals the base, so the result is true. "../x" gives /data/x,
     * whose parents are /data and /, so the result is false. "." resolves to the base itself and
     * is also rejected, because only parents are compared.
     */
    private boolean isInsideLocalDirectory(String filename) throws IOException {
        File base = new File(localDirectory).getCanonicalFile();
        File file = new File(base, filename).getCanonicalFile();
        for (File parent = file.getParentFile(); parent != null; parent = parent.getParentFile()) {
            if (parent.equals(base)) {
                return true;
            }
        }
        return false;
    }

    // Prepares an encoded string constant for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * One attempt downloads whatever is still queued; Attemptable may call it again on the same
     * instance after a failure.
     */
    public static class DownloadOperation implements Callable<Void> {

        private final TradingPartnerTransfer client;
        private final String remoteDirectory;
        private final File localDirectory;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;
        private final Queue<FileTransferRemoteFile> files;
        private final FileDownloadListener listener;

        /**
         * Hold the file being processed, so checkIntegrity and the listener see the entry and
         * local copy of the current loop step.
         */
        private FileTransferRemoteFile currentFile;
        private File localFile;

        private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

        public DownloadOperation(
                TradingPartnerTransfer client,
                String remoteDirectory,
                File localDirectory,
                boolean passive,
                String transferMode,
                boolean performChecksum,
                Queue<FileTransferRemoteFile> files,
                FileDownloadListener listener) {
            this.client = client;
            this.remoteDirectory = remoteDirectory;
            this.localDirectory = localDirectory;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
            this.files = files;
            this.listener = listener;
        }

        public Void call() throws Exception {
            try {
                connect();
                prepareOperation();
                downloadFiles();
                return null;
            } finally {
                cleanup();
            }
        }

        /**
         * The directories and passive mode are set only when a new connection is opened; because
         * cleanup disconnects after every attempt, each retry sets them again.
         */
        private void connect() throws Exception {
            if (!client.isConnected()) {
                client.connect();

                client.setLocalDir(localDirectory);
                client.setDir(remoteDirectory);
                client.setPassive(passive);
            }

        }

        private void prepareOperation() throws Exception {
            initTransferMode();
        }

        /**
         * transferMode is matched against two constants for binary and ASCII; any other value,
         * including null, enables automatic mode.
         */
        private void initTransferMode() throws Exception {
            if(STRINGS[1].equals(transferMode)) {
                client.setBinary();
                if (!fallThroughEnabled) {
                    return;
                }
            }
            if(STRINGS[0].equals(transferMode)) {
                client.setAscii();
                if (!fallThroughEnabled) {
                    return;
                }
            }
            client.setAuto(true);
        }

        /**
         * Peeks before downloading and removes only after the download and checksum succeed, so a
         * file that fails stays at the head for the next attempt. Because removal happens before
         * the listener runs, a listener exception does not cause that file to be downloaded again.
         */
        private void downloadFiles() throws Exception {
            while (!files.isEmpty()) {
                currentFile = files.peek();

                downloadCurrentFile();
                checkIntegrity();

                files.remove();

                listener.onFileDownloaded(localFile);

                if (fallThroughEnabled) {
                    break;
                }
            }

        }

        private void cleanup() {
            client.disconnect();
        }

        private void downloadCurrentFile() throws Exception {
            String filename = currentFile.getFilename();
            // The remote filename is also used as the local filename; the returned File is what
            // gets checked and reported.
            localFile = client.download(filename, filename);
        }

        private void checkIntegrity() throws Exception {
            if (performChecksum) {
                // Compares the downloaded copy with the remote file of the same name.
                client.checksum(localFile, currentFile.getFilename());
            }
        }

        // Prepares an encoded string constant for decoding.
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x15;
            }
            return chars;
        }

        // Decodes an encoded string constant.
        private static String decode(char[] chars) {
            // Each character is XORed with one of five keys chosen by i % 5, and the result is
            // interned.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 93;
                        break;
                    case 1:
                        key = 106;
                        break;
                    case 2:
                        key = 105;
                        break;
                    case 3:
                        key = 10;
                        break;
                    default:
                        key = 21;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }
}
