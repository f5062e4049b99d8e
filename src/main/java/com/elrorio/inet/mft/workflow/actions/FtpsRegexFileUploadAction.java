/*
 * Uploads the files of one local directory that a pattern accepts to a directory on an FTPS
 * server, as one workflow action. execute calls init, which builds the client and copies the
 * matching files into the files queue. It then calls uploadFiles, which passes the client, the
 * settings and that queue to an UploadOperation run through Attemptable, and finally sets the
 * result message. The queue is shared across attempts: UploadOperation removes a file only after
 * it is uploaded and checked, so a later attempt starts at the first file not yet done. Each
 * finished file is reported back through onFileUploaded.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftps.Ftps;
import com.elrorio.util.Assert;
import com.elrorio.util.Attemptable;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.regex.ExpressionType;
import com.elrorio.util.regex.FileMatcherFilter;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Acts as its own FileUploadListener so that UploadOperation, a static class with no reference to
 * this action, can report each uploaded file through onFileUploaded.
 */
public class FtpsRegexFileUploadAction extends AbstractFtpsAction implements FileUploadListener {

    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;

    protected String localDirectory;
    protected String regularExpression;
    /**
     * Defaults to the Java regular expression type name, so a matcher can be built even when
     * setExpressionType is never called; the setter asserts non-null to keep that default from
     * being replaced by null.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    protected String remoteDirectory;
    protected boolean performChecksum;
    /**
     * Filled by initFileList and drained by UploadOperation, which removes the head only after a
     * successful upload and integrity check, so whatever is left when an attempt fails is what the
     * next attempt uploads.
     */
    protected Queue<File> files;

    //{{{STATIC
    private static final String[] strings;

static {
// Fills the string table before anything else, because the constructor reads strings[1] and
// setResultMessage uses strings[0] as a format pattern.
final String[] decodedStrings = new String[2];
decodedStrings[0] = decodeString(decodeChars(""));
decodedStrings[1] = decodeString(decodeChars(""));
strings = decodedStrings;
DESCRIPTION = decodeString(decodeChars(""));

        // Built once per class; getPropertyDescriptors returns this same array instance to every
        // caller, and the shared FTPS connection entries come before this action's own fields.
        DESCRIPTORS = new PropertyDescriptor[] {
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
                new PropertyDescriptor(decodeString(decodeChars("")) , new StringField(), true, false),
                new PropertyDescriptor(decodeString(decodeChars("")), new com.elrorio.util.reflection.types.ChoiceField(new String[] { ExpressionType.JAVA_REGULAR_EXPRESSION.getName(), ExpressionType.WILDCARD.getName() }, false), false, false),
                new PropertyDescriptor(decodeString(decodeChars("")), new com.elrorio.util.reflection.types.DirectoryField(), true, false),
                new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
                TRANSFER_MODE_DESCRIPTOR,
                new PropertyDescriptor(decodeString(decodeChars("")), new com.elrorio.util.reflection.types.BooleanField(false), false, false),
                RETRY_LIMIT_DESCRIPTOR, RETRY_INTERVAL_DESCRIPTOR, THREADS_DESCRIPTOR,
                DEBUG_FILE_DESCRIPTOR, TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR };
    }

    public FtpsRegexFileUploadAction() {
        super(strings[1]);
    }
    //}}}

    //{{{HANDLERS
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }
    //}}}

    //{{{SETTERS
    public void setLocalDirectory(final String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public void setRegularExpression(final String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public void setExpressionType(final String expressionType) {
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    public void setRemoteDirectory(final String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public void setPerformChecksum(final boolean performChecksum) {
        this.performChecksum = performChecksum;
    }
    //}}}

    //{{{INITIALIZATION
    @Override
    protected void execute() throws Exception {
        // Order matters: uploadFiles needs the client and the queue built by init, and the result
        // message is set only if the upload attempts end without an exception.
        init();
        uploadFiles();
        setResultMessage();
    }

    /**
     * @throws Exception indicates unsuccessful initialization
     */
    protected void init() throws Exception {
        initClient();
        initFileList();
    }
    //}}}

    //{{{UPLOAD
    protected void uploadFiles() throws Exception {
        // cleanup runs in finally, whether the attempts succeed or the last one throws.
        try {
            // The operation gets the live files queue, not a copy, so progress made by one attempt
            // carries over to the next.
            UploadOperation operation = new UploadOperation(client, postLoginCommand, remoteDirectory, passive, transferMode, performChecksum, files, this);
            // The attempt count passed is retryLimit + 1, so a retryLimit of 2 passes 3 and a
            // retryLimit of 0 passes 1.
            new Attemptable<Void>(operation, retryInterval, retryLimit + 1).call();
        } finally { cleanup(); }
    }
    //}}}

    //{{{INTERNAL
    protected void setResultMessage() {
        // strings[0] is a format pattern filled with the raw expression, which may be null or
        // blank when a PositiveMatcher was used.
        resultMessage = String.format(strings[0], regularExpression);
    }

    protected void initFileList() throws Exception {
        // A missing directory fails the action here, before any connection is opened by
        // UploadOperation.
        File localDirectoryFile = new File(localDirectory);
        if (!localDirectoryFile.exists()) {
            throw new FileNotFoundException(localDirectory);
        }

        // A null or blank pattern yields a PositiveMatcher instead of a pattern matcher, and the
        // type name is then not consulted.
        Matcher matcher = createMatcher(regularExpression, expressionType);
        File[] localFiles = localDirectoryFile.listFiles(new FileMatcherFilter(matcher));
        List<File> localFileList = Arrays.asList(localFiles);
        // Copied into a LinkedList so the queue can be drained with peek and remove; the list from
        // Arrays.asList is fixed-size and could not shrink.
        files = new LinkedList<File>(localFileList);
    }

    /**
     * @param expression regular expression
     * @param type expression type name
     * @return Matcher
     * @throws Exception if unable to create Matcher
     * @see com.elrorio.util.regex.ExpressionType
     */
    @Override
    protected Matcher createMatcher(final String expression, final String type) throws Exception {
        // Only a valid string reaches ExpressionType.forName(type).createMatcher; any other
        // expression falls back to a PositiveMatcher.
        return StringTools.isValidString(expression) ? ExpressionType.forName(type).createMatcher(expression) : new PositiveMatcher();
    }
    //}}}

    public void onFileUploaded(File file) {
        // Called by UploadOperation once a file has left the queue, forwarding it to
        // fireExternalFileUploaded, so outside listeners see files one at a time in upload order.
        fireExternalFileUploaded(file);
    }

    //{{{UPLOAD OPERATION
    public static class UploadOperation implements Callable<Void> {

        private final Ftps client;
        private final String postLoginCommand;
        private final String remoteDirectory;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;
        private final Queue<File> files;

        private final FileUploadListener listener;

        /**
         * Head of the queue currently being sent, kept in a field so checkIntegrity can read it
         * without taking a parameter.
         */
        private File currentFile;

        //{{{STATIC
        private static final String[] strings = {
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))
        };

        /**
         * Stores references only; the files queue is the caller's own instance and is shrunk in
         * place by uploadFiles.
         */
        public UploadOperation(Ftps client, String postLoginCommand, String remoteDirectory, boolean passive, String transferMode, boolean performChecksum, Queue<File> files, FileUploadListener listener) {
            this.client = client;
            this.postLoginCommand = postLoginCommand;
            this.remoteDirectory = remoteDirectory;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
            this.files = files;
            this.listener = listener;
        }
        //}}}

        //{{{RUN
        public Void call() throws Exception {
            try {
                // Each call reconnects and reapplies the post-login command, directory, passive
                // flag and transfer mode, so a retry starts from a fresh session; the finally
                // disconnects even when an upload throws.
                connect();
                prepareOperation();
                uploadFiles();
                return null;
            } finally { cleanup(); }
        }
        //}}}

        //{{{INTERNAL
        private void connect() throws Exception {
            client.connect();
            issuePostLoginCommand();
        }

        private void prepareOperation() throws Exception {
            client.setDir(remoteDirectory);
            client.setPassive(passive);
            initTransferMode();
        }

        private void uploadFiles() throws Exception {
            while (!files.isEmpty()) {
                // peek, not poll: the file stays queued until both the upload and the checksum
                // succeed, so a failure leaves it at the head for the next attempt.
                currentFile = files.peek();
                client.upload(currentFile);
                checkIntegrity();
                // Removed before the listener is told, so an exception thrown by the listener does
                // not make a retry upload this file again.
                files.remove();
                listener.onFileUploaded(currentFile);
                if (AbstractRemoteAction.fallThroughEnabled) {
                    break;
                }
            }
        }

        private void cleanup() {
            client.disconnect();
        }

        /**
         * @throws Exception if client fails to issue post login command
         */
        private void issuePostLoginCommand() throws Exception {
            // A null or blank command is skipped; when present, it is sent right after connect and
            // before the directory change.
            if (StringTools.isValidString(postLoginCommand)) {
                client.issueCommand(postLoginCommand);
            }
        }

        /**
         * @throws Exception if client fails to set transfer mode
         */
        private void initTransferMode() throws Exception {
            // strings[1] selects binary mode and strings[2] ASCII mode; any other transferMode,
            // including null, reaches automatic mode. Calling equals on the constant means a null
            // mode cannot throw here.
            if (strings[1].equals(transferMode)) {
                client.setBinary();
                if (!AbstractRemoteAction.fallThroughEnabled) {
                    return;
                }
            }
            if (strings[2].equals(transferMode)) {
                client.setAscii();
                if (!AbstractRemoteAction.fallThroughEnabled) {
                    return;
                }
            }
            client.setAuto(true);
        }

        /**
         * @throws Exception if some fatal error occurs during checksum.
         */
        private void checkIntegrity() throws Exception {
            // Runs only when a checksum was requested and the server reports the feature named by
            // strings[0]; the local file and its bare name are passed to checksum.
            if (performChecksum && client.isFeatureSupported(strings[0])) {
                client.checksum(currentFile, currentFile.getName());
            }
        }
        //}}}

        private static char[] decodeChars(final String encoded) {
            final char[] chars = encoded.toCharArray();
            if (chars.length < 2) {chars[0] ^= 0x45;}return chars;
        }

        // Reverses the XOR string obfuscation
        private static String decodeString(final char[] chars) {
            // XORs each character in place with one of five keys chosen by index modulo 5, so
            // positions 0, 5 and 10 share a key, then returns the interned result.
            for (int length = chars.length, index = 0; length > index; index++)
                chars[index] ^= (char)((index % 5) == 0 ?
                        76 :
                        (index % 5) == 1 ?
                        75 :
                        (index % 5) == 2 ?
                        52 :
                        (index % 5) == 3 ?
                        58 :
                        69);return (new String(chars)).intern();}
    }
    //}}}

private static char[] decodeChars(final String encoded) {
final char[] chars = encoded.toCharArray();
if (chars.length < 2) {chars[0] ^= 0x6f;}return chars;
}

// Reverses the XOR string obfuscation
private static String decodeString(final char[] chars) {
// Same index-modulo-5 scheme as UploadOperation's version but with its own five keys, so the two
// methods are not interchangeable.
for (int length = chars.length, index = 0; length > index; index++)
chars[index] ^= (char)((index % 5) == 0 ?
82 :
(index % 5) == 1 ?
109 :
(index % 5) == 2 ?
55 :
(index % 5) == 3 ?
125 :
111);return (new String(chars)).intern();}

}
