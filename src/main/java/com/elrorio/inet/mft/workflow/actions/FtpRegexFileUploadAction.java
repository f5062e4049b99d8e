/*
 * Uploads the local files whose names match a Java regular expression or wildcard pattern to a
 * remote FTP directory. execute runs init, which builds the client and reads the local directory
 * through a FileMatcherFilter into a queue, then uploadFiles, which passes that queue to an
 * UploadOperation that Attemptable runs, then formats a result message. A pattern that
 * isValidString rejects selects a PositiveMatcher instead of a pattern matcher. An entry leaves
 * the shared queue only after its upload and optional checksum succeed, so a later attempt does
 * not send it again. Unlike the download action, this action does not connect on its own; each
 * attempt connects.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.util.Assert;
import com.elrorio.util.Attemptable;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.regex.ExpressionType;
import com.elrorio.util.regex.FileMatcherFilter;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class FtpRegexFileUploadAction extends AbstractFtpAction implements FileUploadListener {

    /**
     * Built once at class initialization by the two private decoding helpers and returned by
     * getDescription.
     */
    protected static final String DESCRIPTION = decodeString(decodeChars(""));

    /**
     * Holds the shared connection, retry and logging descriptors, with this action's own entries
     * in between: a text field, a choice of the Java regular expression and wildcard names, a
     * directory field, a text field, the transfer mode and a boolean that defaults to false.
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
        new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
        TRANSFER_MODE_DESCRIPTOR,
        new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, false),

        RETRY_LIMIT_DESCRIPTOR,
        RETRY_INTERVAL_DESCRIPTOR,
        THREADS_DESCRIPTOR,
        DEBUG_FILE_DESCRIPTOR,
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };
    protected String regularExpression;
    /**
     * Passed to ExpressionType.forName in createMatcher, but only when the pattern is a valid
     * string.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    protected String localDirectory;
    protected String remoteDirectory;
    protected boolean performChecksum;
    /**
     * Built by initFileList from the local listing and drained by UploadOperation; it is the same
     * object across attempts.
     */
    protected Queue<File> files;

    /**
     * Index 0 is the result-message format, which takes one argument; index 1 goes to the
     * superclass constructor.
     */
    private static final String[] strings;


    public FtpRegexFileUploadAction() {
        // The static initializer has already set strings when this runs.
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
        // A null type is rejected, so forName is never given null from this setter.
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    /**
     * Called by UploadOperation once a file has uploaded, passed its checksum step and left the
     * queue.
     */
    public void onFileUploaded(File file) {
        fireExternalFileUploaded(file);
    }

    @Override
    protected void execute() throws Exception {
        // The file list is built before any connection, so a missing local directory fails before
        // the network is used.
        init();
        uploadFiles();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
        initFileList();
    }

    protected void uploadFiles() throws Exception {
        try {
            UploadOperation operation = new UploadOperation(
                    client,
                    postLoginCommand,
                    remoteDirectory,
                    passive,
                    transferMode,
                    performChecksum,
                    files,
                    this);
            // The attempt count is retryLimit plus one, for example 1 for a limit of 0, which
            // counts the first try as well as the retries.
            Attemptable<Void> attemptable = new Attemptable<Void>(operation, retryInterval, retryLimit + 1);
            attemptable.call();
        } finally {
            // Runs whether one attempt or all of them fail.
            cleanup();
        }
    }

    protected void setResultMessage() {
        // The pattern is the only argument to the strings[0] format.
        resultMessage = String.format(strings[0], regularExpression);
    }

    protected void initFileList() throws Exception {
        File localDir = new File(localDirectory);
        // A missing directory throws FileNotFoundException with the configured path as its
        // message.
        if (!localDir.exists()) {
            throw new FileNotFoundException(localDirectory);
        }
        Matcher matcher = createMatcher(regularExpression, expressionType);
        // Only the entries the filter accepts are kept; what FileMatcherFilter tests for each
        // entry is decided by the matcher.
        File[] fileArray = localDir.listFiles(new FileMatcherFilter(matcher));
        // The listing is copied into a LinkedList so that the operation can peek and remove
        // entries.
        files = new LinkedList<File>(Arrays.asList(fileArray));
    }

    /**
     * A pattern that isValidString rejects returns a PositiveMatcher instead of a pattern matcher;
     * otherwise forName resolves the type by name and builds the matcher.
     */
    @Override
    protected Matcher createMatcher(String regularExpression, String expressionType) throws Exception {
        return StringTools.isValidString(regularExpression) ?
                ExpressionType.forName(expressionType).createMatcher(regularExpression) : new PositiveMatcher();
    }

    /**
     * A one-character array has its first char XORed with 0x40; a longer array is returned
     * unchanged.
     */
    private static char[] decodeChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x40;
        }

        return chars;
    }

    // XOR with a key that repeats every five characters
    private static String decodeString(char[] cArray) {
        // Changes the array in place; for example, position 3 takes key 93.
        int i = 0;
        char[] cArray1 = cArray;
        for (int j = cArray1.length; j > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 64;
                    break;
            }
            cArray1[i] ^= key;
        }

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
     * Runs one upload attempt: it always connects, sends the optional post-login command, sets the
     * remote directory, passive mode and transfer mode, and then sends the queued files. A
     * repeated call starts with the files that are still queued.
     */
    public static class UploadOperation implements Callable<Void> {

        private final Ftp client;
        private final String postLoginCommand;
        private final String remoteDirectory;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;
        private final Queue<File> files;
        private final FileUploadListener listener;
        private File currentFile;

        /**
         * Index 0 is the feature name checked before a checksum, and indexes 1 and 2 are compared
         * with transferMode.
         */
        private final static String[] strings;


        public UploadOperation(Ftp client, String postLoginCommand, String remoteDirectory, boolean passive, String transferMode, boolean performChecksum, Queue<File> files, FileUploadListener listener) {
            this.client = client;
            this.postLoginCommand = postLoginCommand;
            this.remoteDirectory = remoteDirectory;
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
                uploadFiles();
                return null;
            } finally {
                // The client is always disconnected, so each attempt starts from a new connection.
                cleanup();
            }
        }

        private void connect() throws Exception {
            // Unlike the download operation, this connects without first checking isConnected.
            client.connect();
            issuePostLoginCommand();
        }

        private void issuePostLoginCommand() throws Exception {
            // Sent only when isValidString accepts the command.
            if (StringTools.isValidString(postLoginCommand))
                client.issueCommand(postLoginCommand);
        }

        private void prepareOperation() throws Exception {
            client.setDir(remoteDirectory);
            client.setPassive(passive);
            initTransferMode();
        }

        private void uploadFiles() throws Exception {
            // When fallThroughEnabled is true, only one file is uploaded per attempt.
            boolean i = fallThroughEnabled;
            while (!files.isEmpty()) {
                // peek keeps the file in the queue until its upload and checksum both succeed, so
                // a failure leaves it for the next attempt.
                currentFile = files.peek();
                client.upload(currentFile);
                checkIntegrity();
                files.remove();
                listener.onFileUploaded(currentFile);
                if (i)
                    break;
            }
        }

        private void cleanup() {
            client.disconnect();
        }

        private void initTransferMode() throws Exception {
            // strings[2] selects binary, strings[1] selects ASCII, and any other value selects
            // automatic mode; when fallThroughEnabled is true, a matched case keeps going and ends
            // with setAuto.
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

        private void checkIntegrity() throws Exception {
            // The local file and its bare name are checked only when a checksum was requested and
            // the server reports the feature named by strings[0].
            if (performChecksum && client.isFeatureSupported(strings[0])) {
                client.checksum(currentFile, currentFile.getName());
            }
        }

        /**
         * A one-character array has its first char XORed with 0x32; a longer array is returned
         * unchanged.
         */
        private static char[] prepareChars(String string) {
            char chars[] = string.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x32;
            }

            return chars;
        }

        // XOR with a key that repeats every five characters
        private static String decryptString(char[] cArray) {
            // Changes the array in place; for example, position 5 wraps to key index 0, which is
            // 33.
            int i = 0;
            char[] cArray1 = cArray;
            for (int j = cArray1.length; j > i; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 33;
                        break;
                    case 1:
                        key = 5;
                        break;
                    case 2:
                        key = 1;
                        break;
                    case 3:
                        key = 18;
                        break;
                    default:
                        key = 50;
                        break;
                }
                cArray1[i] ^= key;
            }

            return new String(cArray1).intern();
        }

        static {
            // Runs once when the nested class loads, before call() reads these entries.
            String[] strArray = new String[3];
            strArray[0] = decryptString(prepareChars(""));
            strArray[1] = decryptString(prepareChars(""));
            strArray[2] = decryptString(prepareChars(""));
            strings = strArray;
        }
    }
}
