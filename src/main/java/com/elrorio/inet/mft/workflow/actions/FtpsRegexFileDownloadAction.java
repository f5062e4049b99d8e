/*
 * Downloads the non-directory files in a remote FTPS directory whose names match a Java regular
 * expression or a wildcard pattern, as a workflow action with retries and optional checksum
 * checks. execute runs init to prepare the client and the matcher, then downloadFiles.
 * downloadFiles connects, lists the remote directory once into a queue of matching entries, and
 * hands that queue to a DownloadOperation run through an Attemptable. The operation removes each
 * file from the shared queue only after it is downloaded and verified, so a retry restarts with
 * the file that failed and skips those already done. Each finished file comes back through
 * onFileDownloaded, and the result message is set only after the transfers return.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftps.Ftps;
import com.elrorio.util.Assert;
import com.elrorio.util.Attemptable;
import com.elrorio.util.StringTools;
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

public class FtpsRegexFileDownloadAction extends AbstractFtpsAction implements FileDownloadListener {

    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Index 0 goes to the superclass constructor. Index 1 formats the result message, with the
     * expression as its argument.
     */
    private static final String[] EXT_STRINGS;

    static {
        String[] strings = new String[2];
        DESCRIPTION = decodeString(toChars(""));
        strings[0] = decodeString(toChars(""));
        strings[1] = decodeString(toChars(""));
        EXT_STRINGS = strings;
        DESCRIPTORS = new PropertyDescriptor[]{
            HOSTNAME_DESCRIPTOR,
            PORT_DESCRIPTOR,
            TIMEOUT_DESCRIPTOR,
            CERTIFICATE_FILE_DESCRIPTOR,
            CERTIFICATE_FILE_PASSWORD_DESCRIPTOR,
            HOST_CERTIFICATE_DESCRIPTOR,
            USERNAME_DESCRIPTOR,
            PASSWORD_DESCRIPTOR,
            POSTLOGIN_COMMAND_DESCRIPTOR,
            PASSIVE_MODE_DESCRIPTOR,
            CONNECTION_TYPE_DESCRIPTOR,
            new PropertyDescriptor(decodeString(toChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(toChars("")), new ChoiceField(new String[]{
                ExpressionType.JAVA_REGULAR_EXPRESSION.getName(),
                ExpressionType.WILDCARD.getName()
            }, false), false, false),
            new PropertyDescriptor(decodeString(toChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(toChars("")), new DirectoryField(), true, false),
            TRANSFER_MODE_DESCRIPTOR,
            new PropertyDescriptor(decodeString(toChars("")), new BooleanField(false), false, false),
            RETRY_LIMIT_DESCRIPTOR,
            RETRY_INTERVAL_DESCRIPTOR,
            THREADS_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
        };
    }

    protected String localDirectory;
    protected String regularExpression;
    /**
     * Defaults to the Java regular expression type. initMatcher also falls back to that type for
     * any value other than the wildcard name.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    protected String remoteDirectory;
    protected boolean performChecksum;
    /**
     * Built by init. initFileList depends on it.
     */
    protected Matcher matcher;
    /**
     * Filled by initFileList and handed by reference to DownloadOperation, which drains it. After
     * a run it holds whatever was not downloaded.
     */
    protected Queue<FtpFile> files;

    public FtpsRegexFileDownloadAction() {
        super(EXT_STRINGS[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public void setExpressionType(String expressionType) {
        // Null is refused before it can replace the default type.
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    /**
     * The action passes itself to the operation as the listener, so each file the operation
     * finishes becomes an external downloaded event here.
     */
    public void onFileDownloaded(File file) {
        fireExternalFileDownloaded(file);
    }

    @Override
    protected void execute() throws Exception {
        init();
        downloadFiles();
        // Not reached if downloadFiles throws.
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
        initMatcher();
    }

    protected void downloadFiles() throws Exception {
        try {
            connect();
            // The listing happens once, outside the retried operation, so files that appear later
            // are not picked up by retries.
            initFileList();
            DownloadOperation operation = new DownloadOperation(client, postLoginCommand, remoteDirectory,
                new File(localDirectory), passive, transferMode, performChecksum, files, this);
            // The attempt argument is one more than the configured retry limit, for example 3 for
            // a limit of 2.
            Attemptable<Void> downloadFiles = new Attemptable<Void>(operation, retryInterval, retryLimit + 1);
            downloadFiles.call();
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(EXT_STRINGS[1], regularExpression);
    }

    protected void initMatcher() throws Exception {
        // Only an exact match of the wildcard type name selects wildcard matching. For example,
        // the pattern *.csv is treated as a wildcard only when expressionType equals that name;
        // otherwise it goes to the Java regular expression matcher.
        matcher = ExpressionType.WILDCARD.getName().equals(expressionType) ?
            ExpressionType.WILDCARD.createMatcher(regularExpression) :
            ExpressionType.JAVA_REGULAR_EXPRESSION.createMatcher(regularExpression);
    }

    protected void initFileList() throws Exception {
        boolean fallThrough = AbstractRemoteAction.fallThroughEnabled;
        client.setDir(remoteDirectory);
        client.setPassive(passive);
        files = new LinkedList<FtpFile>();
        for (Enumeration enumeration = client.getDirListing(); enumeration.hasMoreElements();) {
            FtpFile ftpFile = (FtpFile) enumeration.nextElement();
            // Directories are dropped even when their names match, so only files are queued.
            if (matcher.matches(ftpFile.getFilename()) && !ftpFile.isDirectory()) {
                files.offer(ftpFile);
            }
            if (fallThrough) {
                break;
            }
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Downloads queued files into localDirectory, using one connection per call. The queue it
     * receives is the caller's, so its contents carry over between calls.
     */
    public static class DownloadOperation implements Callable<Void> {

        /**
         * Index 0 names the server feature that checksum verification requires. Indexes 1 and 2
         * are the transfer-mode values that select binary and ASCII.
         */
        private static final String[] EXT_STRINGS = {
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars(""))
        };

        private final Ftps client;
        private final String postLoginCommand;
        private final String remoteDirectory;
        private final File localDirectory;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;
        private final Queue<FtpFile> files;
        private final FileDownloadListener listener;

        /**
         * Head of the queue being processed. checkIntegrity uses its remote name.
         */
        private FtpFile currentFile;
        /**
         * The File returned by the last download. It is what checkIntegrity verifies and what the
         * listener receives.
         */
        private File localFile;

        public DownloadOperation(Ftps client, String postLoginCommand, String remoteDirectory, File localDirectory,
                                 boolean passive, String transferMode, boolean performChecksum,
                                 Queue<FtpFile> files, FileDownloadListener listener) {
            this.client = client;
            this.postLoginCommand = postLoginCommand;
            this.remoteDirectory = remoteDirectory;
            this.localDirectory = localDirectory;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
            this.files = files;
            this.listener = listener;
        }

        /**
         * Each call connects if needed, reapplies directories and mode, drains the queue, and
         * always disconnects afterward.
         */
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

        private void connect() throws Exception {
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
            // Reapplied on every call, because cleanup disconnects after each one.
            client.setLocalDir(localDirectory);
            client.setDir(remoteDirectory);
            client.setPassive(passive);
            initTransferMode();
        }

        private void initTransferMode() throws Exception {
            boolean fallThrough = AbstractRemoteAction.fallThroughEnabled;
            // An exact match selects binary or ASCII. Anything else, null included, uses auto
            // mode.
            if (EXT_STRINGS[1].equals(transferMode)) {
                client.setBinary();
                if (!fallThrough) {
                    return;
                }
            }
            if (EXT_STRINGS[2].equals(transferMode)) {
                client.setAscii();
                if (!fallThrough) {
                    return;
                }
            }
            client.setAuto(true);
        }

        private void downloadFiles() throws Exception {
            boolean fallThrough = AbstractRemoteAction.fallThroughEnabled;
            // The order is peek, transfer, verify, remove. The head leaves the queue only after it
            // downloads and passes any checksum, so an exception leaves it at the head, and the
            // next attempt downloads it again in full.
            while (!files.isEmpty()) {
                currentFile = files.peek();
                downloadCurrentFile();
                checkIntegrity();
                files.remove();
                // The listener fires after removal, so each queue entry is reported at most once,
                // even across retries.
                listener.onFileDownloaded(localFile);
                if (fallThrough) {
                    break;
                }
            }
        }

        private void cleanup() {
            client.disconnect();
        }

        private void downloadCurrentFile() throws Exception {
            String filename = currentFile.getFilename();
            // The remote name is validated before anything is written locally.
            assertWithinLocalDirectory(filename);
            // The same name serves as the remote source and the local target. The returned File is
            // what later gets verified and reported.
            localFile = client.download(filename, filename);
        }

        /**
         * Resolves filename against the canonical local directory and throws when the result is
         * the directory itself or lies outside it. For example, with base /in, report.csv passes,
         * while ../x and . both throw. Canonicalisation removes .. segments and resolves existing
         * symbolic links, and Path.startsWith compares whole components, so /in2/x is not under
         * /in.
         */
        private void assertWithinLocalDirectory(String filename) throws IOException {
            File base = localDirectory.getCanonicalFile();
            File file = new File(base, filename).getCanonicalFile();
            if (file.equals(base) || !file.toPath().startsWith(base.toPath())) {
                throw new IOException("Invalid remote file name: " + filename);
            }
        }

        private void checkIntegrity() throws Exception {
            // Compares the local copy with the remote file of the same name, only when checksums
            // were requested and the server advertises the feature.
            if (performChecksum && client.isFeatureSupported(EXT_STRINGS[0])) {
                client.checksum(localFile, currentFile.getFilename());
            }
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x23;
            }
            return chars;
        }

        // Decodes an obfuscated string constant with a repeating five-value XOR key.
        private static String decodeString(char[] chars) {
            // The key cycles with the index modulo 5, so characters 0, 5 and 10 share the first
            // value. The passed array is rewritten in place and the result is interned.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 19;
                        break;
                    case 1:
                        key = 45;
                        break;
                    case 2:
                        key = 36;
                        break;
                    case 3:
                        key = 18;
                        break;
                    default:
                        key = 35;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

}
