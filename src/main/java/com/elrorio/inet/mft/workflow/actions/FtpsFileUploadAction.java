/*
 * Uploads one local file to a remote directory over FTPS as a workflow action, with optional
 * overwrite protection, checksum verification and retries. execute runs init, which calls
 * initClient and turns the configured path into target, and then uploadFile. uploadFile connects,
 * optionally lists the remote directory to refuse an existing name, and hands the transfer to an
 * UploadOperation run through an Attemptable. The UploadOperation keeps its own attempt counter,
 * so each attempt after the first tries to resume from the size already on the server. Success
 * fires the uploaded event and sets a success message, while a refused overwrite only sets a
 * different message.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftps.Ftps;
import com.elrorio.util.Attemptable;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.Enumeration;
import java.util.concurrent.Callable;

public class FtpsFileUploadAction extends AbstractFtpsAction {

    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Index 0 is passed to the superclass constructor. Index 1 formats the message for a refused
     * overwrite and index 2 the success message, each with localFile as its argument.
     */
    private static final String[] EXT_STRINGS;

    static {
        String[] strings = new String[3];
        DESCRIPTION = decodeString(toChars(""));
        strings[0] = decodeString(toChars(""));
        strings[1] = decodeString(toChars(""));
        strings[2] = decodeString(toChars(""));
        EXT_STRINGS = strings;
        // getPropertyDescriptors returns this same array instance on every call, in this order.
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
            new PropertyDescriptor(
                decodeString(toChars("")),
                new FileField(),
                true,
                false
            ),
            new PropertyDescriptor(
                decodeString(toChars("")),
                new StringField(),
                true,
                false
            ),
            TRANSFER_MODE_DESCRIPTOR,
            new PropertyDescriptor(
                decodeString(toChars("")),
                new BooleanField(true),
                false,
                false
            ),
            new PropertyDescriptor(
                decodeString(toChars("")),
                new BooleanField(false),
                false,
                false
            ),
            RETRY_LIMIT_DESCRIPTOR,
            RETRY_INTERVAL_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
        };
    }

    protected String localFile;
    protected String remoteDirectory;
    protected boolean performChecksum;
    /**
     * Defaults to true, so unless it is turned off, assertFileUploadAllowed never lists the remote
     * directory.
     */
    protected boolean overwriteIfFileExists = true;
    /**
     * Set by init from localFile. It is the file that gets uploaded, and its getName() is used for
     * the existence check, the resume size lookup and the checksum.
     */
    protected File target;

    public FtpsFileUploadAction() {
        super(EXT_STRINGS[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public void setOverwriteIfFileExists(boolean overwriteIfFileExists) {
        this.overwriteIfFileExists = overwriteIfFileExists;
    }

    @Override
    protected void execute() throws Exception {
        // init must run first, because uploadFile reads target and uses the client after
        // initClient.
        init();
        uploadFile();
    }

    protected void init() throws Exception {
        initClient();
        target = new File(localFile);
    }

    protected void uploadFile() throws Exception {
        try {
            connect();
            assertFileUploadAllowed();
            // The operation receives the already connected client, so its own connect skips
            // reconnecting on the first attempt. Each attempt ends with a disconnect, so later
            // attempts reconnect and reissue the post-login command.
            UploadOperation operation = new UploadOperation(client, postLoginCommand, target,
                remoteDirectory, passive, transferMode, performChecksum);
            // The attempt argument is one more than the configured retry limit, for example 3 for
            // a limit of 2.
            Attemptable<Void> uploadFile = new Attemptable<Void>(operation, retryInterval, retryLimit + 1);
            uploadFile.call();
            // Reached only when call returned without throwing. A failure on the last attempt
            // propagates to the caller after cleanup, without setting a message.
            fireExternalFileUploaded(target);
            resultMessage = String.format(EXT_STRINGS[2], localFile);
        } catch (FileExistsException e) {
            resultMessage = String.format(EXT_STRINGS[1], localFile);
        } finally {
            // Runs on success, skip and failure alike.
            cleanup();
        }
    }

    protected void assertFileUploadAllowed() throws Exception {
        // Short-circuit evaluation avoids the directory listing entirely when overwriting is
        // allowed.
        if (!overwriteIfFileExists && fileExists()) {
            throw new FileExistsException();
        }
    }

    /**
     * Changes the remote working directory to remoteDirectory, then looks for an entry whose name
     * equals target's last path component exactly, case included. For example, a localFile of
     * /data/out/report.csv matches only report.csv.
     */
    protected boolean fileExists() throws Exception {
        boolean fallThrough = AbstractRemoteAction.fallThroughEnabled;
        String fileName = target.getName();
        client.setDir(remoteDirectory);
        for (Enumeration enumerator = client.getDirListing(); enumerator.hasMoreElements();) {
            FtpFile ftpFile = (FtpFile) enumerator.nextElement();
            if (fileName.equals(ftpFile.getFilename())) {
                return true;
            }
            if (fallThrough) {
                break;
            }
        }
        return false;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
        // The key cycles with the index modulo 5, so characters 0, 5 and 10 share the first value.
        // The passed array is rewritten in place and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Performs one upload attempt per call. The same instance is reused across calls, and the
     * attempt field it carries decides whether a call resumes or starts over.
     */
    public static class UploadOperation implements Callable<Void> {

        /**
         * Index 0 names the server feature that checksum verification requires. Indexes 1 and 2
         * are the transfer-mode values that select ASCII and binary.
         */
        private static final String[] EXT_STRINGS = {
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars(""))
        };

        private final Ftps client;
        private final String postLoginCommand;
        private final File localFile;
        private final String remoteDirectory;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;

        /**
         * Counts finished calls, starting at 0. cleanup increments it whether the call succeeded
         * or threw.
         */
        private int attempt;

        private UploadOperation(Ftps client, String postLoginCommand, File localFile, String remoteDirectory, boolean passive,
                                String transferMode, boolean performChecksum) {
            this.client = client;
            this.postLoginCommand = postLoginCommand;
            this.localFile = localFile;
            this.remoteDirectory = remoteDirectory;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
        }

        /**
         * Each call connects, sets up directory and mode, transfers, and optionally verifies, in
         * that order, then always disconnects, so no connection outlives a call.
         */
        public Void call() throws Exception {
            try {
                connect();
                prepareOperation();
                uploadFile();
                checkIntegrity();
                return null;
            } finally {
                cleanup();
            }
        }

        private void connect() throws Exception {
            if (!client.isConnected()) {
                client.connect();
                // Issued only on a fresh connect made here.
                issuePostLoginCommand();
            }
        }

        private void issuePostLoginCommand() throws Exception {
            if (StringTools.isValidString(postLoginCommand)) {
                client.issueCommand(postLoginCommand);
            }
        }

        private void prepareOperation() throws Exception {
            // Repeated on every call, because the previous attempt's disconnect discards the
            // session's directory and mode.
            client.setDir(remoteDirectory);
            client.setPassive(passive);
            initTransferMode();
        }

        private void uploadFile() throws Exception {
            // On any call after the first, tries to continue a partial upload instead of starting
            // over.
            if (shouldResume()) {
                tryResume();
                if (!AbstractRemoteAction.fallThroughEnabled) {
                    return;
                }
            }
            client.upload(localFile);
        }

        private void checkIntegrity() throws Exception {
            // Skipped without error when the server does not report the feature, even if checksums
            // were requested.
            if (performChecksum && client.isFeatureSupported(EXT_STRINGS[0])) {
                client.checksum(localFile, localFile.getName());
            }
        }

        private void cleanup() {
            client.disconnect();
            // Incremented here rather than at the start of call, so the first call sees 0 and
            // uploads from scratch.
            attempt++;
        }

        private void initTransferMode() throws Exception {
            boolean fallThrough = AbstractRemoteAction.fallThroughEnabled;
            // Binary and ASCII are selected only by an exact match. Any other value, null
            // included, leaves auto mode on.
            if (EXT_STRINGS[2].equals(transferMode)) {
                client.setBinary();
                if (!fallThrough) {
                    return;
                }
            }
            if (EXT_STRINGS[1].equals(transferMode)) {
                client.setAscii();
                if (!fallThrough) {
                    return;
                }
            }
            client.setAuto(true);
        }

        private boolean shouldResume() {
            return attempt > 0;
        }

        private void tryResume() throws Exception {
            try {
                // Asks the server how many bytes of the same-named file it holds and resumes from
                // that offset. For example, 4096 bytes present means resumeUpload is given 4096.
                long remoteFileSize = client.getFilesize(localFile.getName());
                client.resumeUpload(localFile, remoteFileSize);
            } catch (Exception e) {
                client.upload(localFile);
            }
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x22;
            }
            return chars;
        }

        // Decodes an obfuscated string constant with a repeating five-value XOR key.
        private static String decodeString(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 107;
                        break;
                    case 1:
                        key = 33;
                        break;
                    case 2:
                        key = 67;
                        break;
                    case 3:
                        key = 60;
                        break;
                    default:
                        key = 34;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Checked exception that carries a refused overwrite from assertFileUploadAllowed to
     * uploadFile.
     */
    protected static class FileExistsException extends Exception {
    }
}
