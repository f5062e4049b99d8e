/*
 * Downloads each remote file that matches a pattern and is not a directory from an FTP server into
 * a local directory. execute runs init, which builds the client and the matcher, then
 * downloadFiles, which connects, lists the remote directory into a queue of matching entries and
 * passes that queue to a DownloadOperation that Attemptable runs, then formats a result message.
 * The action and the operation share the queue: an entry is removed only after its download and
 * optional checksum succeed, so a later attempt carries on with the entries still pending. Each
 * finished file comes back through onFileDownloaded.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.inet.ftp.FtpFile;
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
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class FtpRegexFileDownloadAction extends AbstractFtpAction implements FileDownloadListener {

    /**
     * Built once at class initialization by the two private decoding helpers below and returned by
     * getDescription for every instance.
     */
    protected static final String DESCRIPTION = decodeString(decodeChars(""));

    /**
     * Returned by getPropertyDescriptors: the shared connection, retry and logging descriptors
     * from AbstractFtpAction around this action's own entries, which are a text field, a choice
     * between the Java regular expression and wildcard names that initMatcher compares against, a
     * second text field, a directory field, the transfer mode and a boolean that defaults to
     * false.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
        HOSTNAME_DESCRIPTOR,
        PORT_DESCRIPTOR,
        TIMEOUT_DESCRIPTOR,

        USERNAME_DESCRIPTOR,
        PASSWORD_DESCRIPTOR,
        POSTLOGIN_COMMAND_DESCRIPTOR,
        PASSIVE_MODE_DESCRIPTOR,

        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(new String[]{ExpressionType.JAVA_REGULAR_EXPRESSION.getName(), ExpressionType.WILDCARD.getName()}, false), false, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false),
        TRANSFER_MODE_DESCRIPTOR,
        new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, false),

        RETRY_LIMIT_DESCRIPTOR,
        RETRY_INTERVAL_DESCRIPTOR,
        THREADS_DESCRIPTOR,
        DEBUG_FILE_DESCRIPTOR,
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };
    /**
     * Handed to the matcher factory in initMatcher and inserted into the result message.
     */
    protected String regularExpression;
    /**
     * Starts as the Java regular expression name; initMatcher treats any value other than the
     * wildcard name the same way.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    protected String remoteDirectory;
    protected String localDirectory;
    protected boolean performChecksum;
    /**
     * Set by initMatcher, which init runs before downloadFiles, so initFileList always has a
     * matcher to use.
     */
    protected Matcher matcher;
    /**
     * Filled by initFileList and drained by DownloadOperation; the same queue object survives
     * across attempts, so finished files are not fetched again.
     */
    protected Queue<FtpFile> files;

    /**
     * Filled by the static initializer at the end of the class: index 0 is the result-message
     * format, which takes one argument, and index 1 goes to the superclass constructor.
     */
    private static final String[] strings;


    public FtpRegexFileDownloadAction() {
        // The static initializer has already run before any constructor, so strings[1] is set
        // here.
        super(strings[1]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public void setExpressionType(String expressionType) {
        // A null type is rejected, so the field keeps a non-null value.
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    /**
     * Called by DownloadOperation after a file has downloaded, passed its checksum step and left
     * the queue; passes the event to the base class.
     */
    public void onFileDownloaded(File localFile) {
        fireExternalFileDownloaded(localFile);
    }

    @Override
    protected void execute() throws Exception {
        // init must come first because initFileList needs both the client and the matcher;
        // setResultMessage runs only if the download step throws nothing.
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
            // This connection is used only for the listing; DownloadOperation.connect reuses it on
            // the first attempt because it skips connecting while the client is still connected.
            connect();
            initFileList();
            DownloadOperation operation = new DownloadOperation(
                    client,
                    postLoginCommand,
                    remoteDirectory,
                    new File(localDirectory),
                    passive,
                    transferMode,
                    performChecksum,
                    files,
                    this);
            // The third argument is retryLimit plus one, for example 4 for a limit of 3, so the
            // count covers the first try as well as the retries, with retryInterval between them.
            Attemptable<Void> attemptable = new Attemptable<Void>(operation, retryInterval, retryLimit + 1);
            attemptable.call();
        } finally {
            // Runs whether the listing, the operation or every attempt fails.
            cleanup();
        }
    }

    protected void setResultMessage() {
        // strings[0] is a format string, and the pattern is its only argument.
        resultMessage = String.format(strings[0], regularExpression);
    }

    protected void initMatcher() throws Exception {
        // Only an exact match on the wildcard name picks the wildcard matcher; any other name,
        // even an unknown one, gets a Java regular expression matcher.
        matcher = ExpressionType.WILDCARD.getName().equals(expressionType) ?
                ExpressionType.WILDCARD.createMatcher(regularExpression) :
                ExpressionType.JAVA_REGULAR_EXPRESSION.createMatcher(regularExpression);
    }

    protected void initFileList() throws Exception {
        // When fallThroughEnabled is true, the loop stops after the first listing entry.
        boolean i = fallThroughEnabled;
        // The directory and passive mode are set before getDirListing, which lists the current
        // remote directory.
        client.setDir(remoteDirectory);
        client.setPassive(passive);
        // A new queue on each call replaces any earlier list.
        files = new LinkedList<FtpFile>();
        for (Enumeration e = client.getDirListing(); e.hasMoreElements(); ) {
            FtpFile file = (FtpFile) e.nextElement();
            // An entry is queued only if its name matches and it is not a directory, so a
            // directory whose name matches is still skipped.
            if (matcher.matches(file.getFilename()) && !file.isDirectory())
                files.offer(file);
            if (i)
                break;
        }
    }

    /**
     * Turns the string into a char array; a one-character array has its first char XORed with 0xc,
     * and a longer array is returned unchanged.
     */
    private static char[] decodeChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xc;
        }

        return chars;
    }

    // XOR with a key that repeats every five characters
    private static String decodeString(char[] cArray) {
        // The array is changed in place; for example, position 7 takes key index 7 % 5 = 2, which
        // is 70.
        int i = 0;
        char[] cArray1 = cArray;
        for (int j = cArray1.length; j > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 12;
                    break;
            }
            cArray1[i] ^= key;
        }

        // Interning returns one shared String instance for equal decoded text.
        return new String(cArray1).intern();
    }

    static {
        // Runs once when the class loads, before the constructor reads strings[1].
        String[] strArray = new String[2];
        strArray[0] = decodeString(decodeChars(""));
        strArray[1] = decodeString(decodeChars(""));
        strings = strArray;
    }

    /**
     * Runs one transfer attempt: it connects if needed, sets the directories, passive mode and
     * transfer mode, and then works through the shared queue. Attemptable may call it again on the
     * same instance, and then it starts with whatever files are still queued.
     */
    public static class DownloadOperation implements Callable<Void> {

        private final Ftp client;
        private final String postLoginCommand;
        private final String remoteDirectory;
        private final File localDirectory;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;
        private final Queue<FtpFile> files;
        private final FileDownloadListener listener;
        /**
         * Set for each file by downloadFiles and downloadCurrentFile, then read by checkIntegrity
         * and passed to the listener.
         */
        private FtpFile currentFile;
        private File localFile;

        /**
         * Index 0 is the feature name checked before a checksum, and indexes 1 and 2 are compared
         * with transferMode.
         */
        private final static String[] strings;


        public DownloadOperation(Ftp client, String postLoginCommand, String remoteDirectory, File localDirectory, boolean passive, String transferMode, boolean performChecksum, Queue<FtpFile> files, FileDownloadListener listener) {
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

        public Void call() throws Exception {
            try {
                connect();
                prepareOperation();
                downloadFiles();
                return null;
            } finally {
                // The finally block always disconnects, so the next attempt goes through connect
                // again.
                cleanup();
            }
        }

        private void connect() throws Exception {
            // Skips connecting only when the client is already connected, as it is on the first
            // attempt after the action's listing.
            if (!client.isConnected()) {
                client.connect();
                issuePostLoginCommand();
            }
        }

        private void issuePostLoginCommand() throws Exception {
            // Sent only after a new connection, and only when isValidString accepts the command.
            if (StringTools.isValidString(postLoginCommand))
                client.issueCommand(postLoginCommand);
        }

        private void prepareOperation() throws Exception {
            // Applied on every attempt because each attempt after the first starts on a new
            // connection.
            client.setLocalDir(localDirectory);
            client.setDir(remoteDirectory);
            client.setPassive(passive);
            initTransferMode();
        }

        private void initTransferMode() throws Exception {
            // strings[2] selects binary, strings[1] selects ASCII, and any other value selects
            // automatic mode. When fallThroughEnabled is true, a matched case keeps going into the
            // later settings and ends with setAuto.
            boolean i = fallThroughEnabled;
            if (strings[2].equals(transferMode)) {
                client.setBinary();
                if (!i)
                    return;
            }
            if (strings[1].equals(transferMode)) {
                client.setAscii();
                if (!i)
                    return;
            }
            client.setAuto(true);
        }

        private void downloadFiles() throws Exception {
            boolean i = fallThroughEnabled;
            // peek rather than poll keeps the file in the queue until its download and checksum
            // succeed; if either throws, the file is still there for the next attempt.
            while (!files.isEmpty()) {
                currentFile = files.peek();
                downloadCurrentFile();
                checkIntegrity();
                files.remove();
                listener.onFileDownloaded(localFile);
                // When fallThroughEnabled is true, only one file is handled per attempt.
                if (i)
                    break;
            }
        }

        private void cleanup() {
            client.disconnect();
        }

        private void downloadCurrentFile() throws Exception {
            String filename = currentFile.getFilename();
            // The remote name is also used as the local name, and the local File comes back from
            // client.download.
            localFile = client.download(filename, filename);
        }

        private void checkIntegrity() throws Exception {
            // The checksum runs only when it was requested and the server reports the feature
            // named by strings[0]; otherwise this step is skipped.
            if (performChecksum && client.isFeatureSupported(strings[0])) {
                client.checksum(localFile, currentFile.getFilename());
            }
        }

        /**
         * A one-character array has its first char XORed with 0x53; a longer array is returned
         * unchanged.
         */
        private static char[] prepareChars(String string) {
            char chars[] = string.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x53;
            }

            return chars;
        }

        // XOR with a key that repeats every five characters
        private static String decryptString(char[] cArray) {
            // Changes the array in place; for example, position 6 takes key index 6 % 5 = 1, which
            // is 46.
            int i = 0;
            char[] cArray1 = cArray;
            for (int j = cArray1.length; j > i; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 127;
                        break;
                    case 1:
                        key = 46;
                        break;
                    case 2:
                        key = 36;
                        break;
                    case 3:
                        key = 32;
                        break;
                    default:
                        key = 83;
                        break;
                }
                cArray1[i] ^= key;
            }

            return new String(cArray1).intern();
        }

        static {
            // Runs once when the nested class loads, before any call() reads these entries.
            String[] strArray = new String[3];
            strArray[0] = decryptString(prepareChars(""));
            strArray[1] = decryptString(prepareChars(""));
            strArray[2] = decryptString(prepareChars(""));
            strings = strArray;
        }
    }
}
