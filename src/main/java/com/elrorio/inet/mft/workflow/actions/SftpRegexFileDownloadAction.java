/*
 * Downloads the remote files whose names match a Java regular expression or a wildcard from one
 * SFTP directory into a local directory, retrying on failure. execute runs init, which builds the
 * client and turns the pattern into a regex, then downloadFiles, which connects, lists the
 * matching remote entries into a queue and runs a DownloadOperation over that queue through
 * Attemptable, then setResultMessage. The operation removes a file from the shared queue only
 * after it has been saved and reported through onFileDownloaded, so a later attempt goes on with
 * the files that remain. Text constants are built in static blocks by a per-class XOR routine.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.util.Assert;
import com.elrorio.util.Attemptable;
import com.elrorio.util.Wildcard;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.regex.ExpressionType;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class SftpRegexFileDownloadAction extends AbstractSftpAction implements FileDownloadListener {

    protected static final String DESCRIPTION;

    static {
        DESCRIPTION = decodeString(decodeChars(""));
    }

    /**
     * Settings for this action, in display order: the shared connection descriptors, then four
     * built here (a StringField, a ChoiceField offering the Java regex and wildcard type names,
     * another StringField and a DirectoryField), then the shared transfer, retry, buffer and
     * logging descriptors. The choice values are ExpressionType names, the same strings
     * initWorkExpression compares expressionType against.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            HOSTNAME_DESCRIPTOR,
            PORT_DESCRIPTOR,
            TIMEOUT_DESCRIPTOR,
            USERNAME_DESCRIPTOR,
            PASSWORD_DESCRIPTOR,
            PRIVATE_KEY_FILE_DESCRIPTOR,
            PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR,
            HOST_KEY_DESCRIPTOR,
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(new String[]{
                    ExpressionType.JAVA_REGULAR_EXPRESSION.getName(),
                    ExpressionType.WILDCARD.getName()
            }, false), false, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false),
            TRANSFER_MODE_DESCRIPTOR,
            RETRY_LIMIT_DESCRIPTOR,
            RETRY_INTERVAL_DESCRIPTOR,
            THREADS_DESCRIPTOR,
            UPLOAD_BUFFER_SIZE_DESCRIPTOR,
            DOWNLOAD_BUFFER_SIZE_DESCRIPTOR,
            USE_ADAPTIVE_CONNECTION_DESCRIPTOR,
            START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };


    protected String localDirectory;
    protected String regularExpression;
    /**
     * Defaults to the Java regex type name, so a pattern with no type set is used without
     * translation; setExpressionType passes any new value through Assert.notNull before storing
     * it.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    protected String remoteDirectory;


    /**
     * The pattern actually sent with the server listing: regularExpression as given, or its
     * wildcard translation; it is only set once initWorkExpression has run.
     */
    protected String workExpression;
    /**
     * Remote entries still to download; filled by initFileList and drained from the head by
     * DownloadOperation, which holds this same queue object.
     */
    protected Queue<SftpFile> files;

    public SftpRegexFileDownloadAction() {
        // decodedStrings is assigned in the last static block, and class initialization has
        // finished before any constructor runs, so it is set here.
        super(decodedStrings[1]);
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
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public void onFileDownloaded(File file) {
        // Called by DownloadOperation once per saved file; forwards the file to the inherited
        // fireExternalFileDownloaded.
        fireExternalFileDownloaded(file);
    }

    @Override
    protected void execute() throws Exception {
        // init must build client and workExpression before downloadFiles uses them, and the result
        // message is set only when the download returned without throwing.
        init();
        downloadFiles();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
        initWorkExpression();
    }

    protected void downloadFiles() throws Exception {
        try {
            // Connects here because initFileList needs a live session to change directory and
            // list; on the first attempt DownloadOperation.connect then sees the connection and
            // does not connect again.
            client.connect();

            initFileList();

            // The queue handed over is the files field itself, so files an attempt has already
            // removed are not fetched again by a later one.
            DownloadOperation op = new DownloadOperation(client, remoteDirectory, new File(localDirectory), transferMode, files, this);
            // Attemptable gets retryLimit + 1 as its count, so a retry limit of 2 gives 3. op.call
            // disconnects in its own finally, which is why its connect step checks isConnected
            // first.
            new Attemptable<Void>(op, retryInterval, retryLimit + 1).call();
        } finally {
            // Runs the inherited cleanup even when connecting, listing or every attempt throws.
            cleanup();
        }
    }

    protected void setResultMessage() {
        // The format receives regularExpression, the pattern as configured, not workExpression.
        resultMessage = String.format(decodedStrings[0], regularExpression);
    }

    protected void initWorkExpression() {
        // Only an exact match of the wildcard type name calls Wildcard.toRegularExpression; any
        // other value, the default included, passes the pattern through unchanged, so an unknown
        // type name is treated as a Java regex.
        workExpression = ExpressionType.WILDCARD.getName().equals(expressionType)
                ? Wildcard.toRegularExpression(regularExpression)
                : regularExpression;
    }

    @SuppressWarnings({"unchecked"})
    protected void initFileList() throws Exception {
        // The listing is taken after setDir so it covers remoteDirectory; DownloadOperation sets
        // the same directory again on each attempt.
        client.setDir(remoteDirectory);
        // The raw Enumeration is copied into a LinkedList so element and remove work on the head;
        // this raw-to-generic copy is why the method suppresses unchecked warnings.
        Enumeration result = client.getDirListing(workExpression);
        files = new LinkedList<SftpFile>(Collections.list(result));
    }

    // Prepares an obfuscated string literal for decoding.
    private static char[] decodeChars(String str) {
        // Copies the characters; a string shorter than two characters also has its first character
        // XORed before decodeString runs.
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 44;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key.
    private static String decodeString(char[] chars) {
        // Works in place on the array it receives; XOR with the same key at the same position
        // would give back the input.
        char[] result = chars;
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            char cstr = result[i];
            int index = i;
            // The key cycles every five positions: position 7 takes the case 2 branch and position
            // 9 the default branch.
            switch (i % 5) {
                case 0:
                    result[index] = (char) (cstr ^ 33);
                    break;
                case 1:
                    result[index] = (char) (cstr ^ 34);
                    break;
                case 2:
                    result[index] = (char) (cstr ^ 5);
                    break;
                case 3:
                    result[index] = (char) (cstr ^ 43);
                    break;
                default:
                    result[index] = (char) (cstr ^ 44);
                    break;
            }
        }
        // Interning makes equal results share one String instance.
        return (new String(result)).intern();
    }


    /**
     * Callable run by Attemptable: it connects if needed, sets both directories and the transfer
     * mode, then downloads queued files, and it always disconnects on exit. It returns no value;
     * progress is kept only in the shared queue.
     */
    public static class DownloadOperation implements Callable<Void> {

        private final Sftp client;
        private final String remoteDirectory;
        private final File localDirectory;
        private final String transferMode;
        private final Queue<SftpFile> files;
        private final FileDownloadListener listener;


        /**
         * Head of the queue being processed, kept as a field so downloadCurrentFile can read it.
         */
        private SftpFile currentFile;

        public DownloadOperation(Sftp client, String remoteDirectory,
                                 File localDirectory, String transferMode,
                                 Queue<SftpFile> files, FileDownloadListener listener) {
            this.client = client;
            this.remoteDirectory = remoteDirectory;
            this.localDirectory = localDirectory;
            this.transferMode = transferMode;
            this.files = files;
            this.listener = listener;
        }


        public Void call() throws Exception {
            try {
                // Connecting comes first because prepareOperation sends directory and mode
                // commands over the session.
                connect();
                prepareOperation();
                downloadFiles();
                return null;
            } finally {
                // Disconnects after success or failure, so a repeated call starts unconnected and
                // connect opens a new session.
                cleanup();
            }
        }

        private void connect() throws Exception {
            if (!client.isConnected()) {
                client.connect();
            }
        }

        private void prepareOperation() throws Exception {
            // Both directories and the mode are set again on every attempt, since each attempt
            // after the first runs on a new connection.
            client.setLocalDir(localDirectory);
            client.setDir(remoteDirectory);
            initTransferMode();
        }

        private void downloadFiles() throws Exception {
            // The head is removed only after downloadCurrentFile returns, so a file that fails
            // stays first for the next attempt. When AbstractRemoteAction.fallThroughEnabled is
            // set, the loop returns after the first completed file.
            boolean forced = AbstractRemoteAction.fallThroughEnabled;
            while (!files.isEmpty()) {
                currentFile = files.element();
                downloadCurrentFile();
                files.remove();
                if (forced) {
                    return;
                }
            }
        }

        private void cleanup() {
            client.disconnect();
        }

        private void initTransferMode() {
            // Compares transferMode with this nested class's three strings: [0] selects ascii, [2]
            // binary and [1] auto. Without fallThroughEnabled the first match sets the mode and
            // returns; with it the later checks still run. A value matching none leaves the
            // client's mode unchanged.
            boolean forced = AbstractRemoteAction.fallThroughEnabled;
            if (decodedStrings[0].equals(transferMode)) {
                client.setAscii();
                if (!forced) {
                    return;
                }
            }
            if (decodedStrings[2].equals(transferMode)) {
                client.setBinary();
                if (!forced) {
                    return;
                }
            }
            if (decodedStrings[1].equals(transferMode)) {
                client.setAuto(true);
            }
        }


        private void downloadCurrentFile() throws Exception {
            // The remote name is reused as the local name; the File that download returns is what
            // the listener receives.
            String fileName = currentFile.getFilename();
            File fileToSave = client.download(fileName, fileName);
            listener.onFileDownloaded(fileToSave);

        }

        static {
            // Fills the nested class's own decodedStrings, which hides the outer array of two
            // inside DownloadOperation.
            String[] transferModeStrings = new String[3];
            transferModeStrings[0] = decryptString(toCharArrayXor(""));
            transferModeStrings[1] = decryptString(toCharArrayXor(""));
            transferModeStrings[2] = decryptString(toCharArrayXor(""));
            decodedStrings = transferModeStrings;
        }

        // Prepares an obfuscated string literal for decoding.
        private static char[] toCharArrayXor(String str) {
            // Same steps as the outer decodeChars, with this class's own XOR value.
            char[] chars = str.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 113;
            }
            return chars;
        }

        // XOR-decodes an obfuscated string literal with a repeating five-value key.
        private static String decryptString(char[] chars) {
            // Same in-place XOR cycling every five positions as the outer decodeString, with its
            // own key per position.
            char[] result = chars;
            int length = chars.length;
            for (int i = 0; i < length; ++i) {
                char cstr = result[i];
                int index = i;
                switch (i % 5) {
                    case 0:
                        result[index] = (char) (cstr ^ 63);
                        break;
                    case 1:
                        result[index] = (char) (cstr ^ 114);
                        break;
                    case 2:
                        result[index] = (char) (cstr ^ 18);
                        break;
                    case 3:
                        result[index] = (char) (cstr ^ 28);
                        break;
                    default:
                        result[index] = (char) (cstr ^ 113);
                        break;
                }
            }
            return (new String(result)).intern();
        }

        private static final String[] decodedStrings;
    }


    /**
     * Two strings: [0] is the result-message format and [1] the value passed to the superclass
     * constructor.
     */
    private static final String[] decodedStrings;

    static {
        String[] actionStrings = new String[2];
        actionStrings[0] = decodeString(decodeChars(""));
        actionStrings[1] = decodeString(decodeChars(""));
        decodedStrings = actionStrings;
    }
}
