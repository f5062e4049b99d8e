/*
 * Downloads one remote file over FTPS to a local path. Each transfer attempt is packaged as a
 * DownloadOperation that is handed to Attemptable along with the retry settings. The local file is
 * deleted before any attempt. Each attempt then connects, issues the optional post-login command,
 * points the client at the file's parent directory, and sets passive and transfer modes. It
 * resumes if earlier attempts left bytes in the file and otherwise downloads in full, optionally
 * verifies a checksum, and disconnects. A download listener is notified and the result message set
 * only after the attempts return without throwing.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftps.Ftps;
import com.elrorio.util.Attemptable;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.concurrent.Callable;

public class FtpsFileDownloadAction extends AbstractFtpsAction {

    protected static final String
            DESCRIPTION =
            decode(chars(""));

    /**
     * This table has no THREADS_DESCRIPTOR, unlike the directory actions. It adds a string field
     * and a file field, both built with true, and a boolean field defaulting to false.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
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
            new PropertyDescriptor(decode(chars("")), new StringField(), true, false),
            new PropertyDescriptor(decode(chars("")), new FileField(), true, false),
            TRANSFER_MODE_DESCRIPTOR,
            new PropertyDescriptor(decode(chars("")), new BooleanField(false), false, false),
            RETRY_LIMIT_DESCRIPTOR,
            RETRY_INTERVAL_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };

    /**
     * Index 1 goes to the base constructor. Index 0 is the pattern formatted with remoteFile.
     */
    private static final String[] messages = {
            decode(chars("")),
            decode(chars(""))
    };

    protected String remoteFile;
    protected String localFile;
    protected boolean performChecksum;

    public FtpsFileDownloadAction() {
        super(messages[1]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setRemoteFile(final String remoteFile) {
        this.remoteFile = remoteFile;
    }

    public void setLocalFile(final String localFile) {
        this.localFile = localFile;
    }

    public void setPerformChecksum(final boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    @Override
    protected void execute() throws Exception {
        init();
        downloadFile();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void downloadFile() throws Exception {
        try {
            File file = new File(localFile);
            // The delete result is ignored. Clearing the file first means the first attempt sees
            // length 0 and does a full download, so resume can only apply to bytes left by an
            // earlier failed attempt in this same run.
            file.delete();
            DownloadOperation operation = new DownloadOperation(
                    client,
                    postLoginCommand,
                    remoteFile,
                    file,
                    passive,
                    transferMode,
                    performChecksum);
            // retryLimit + 1 is passed, so a limit of 3 gives 4, and retryInterval is passed
            // unconverted.
            new Attemptable<Void>(operation, retryInterval, retryLimit + 1).call();
            // Reached only when call returns normally, so the listener is never told about a
            // failed download.
            fireExternalFileDownloaded(file);
        } finally {
            // This outer cleanup runs in addition to the per-attempt disconnect inside
            // DownloadOperation.call.
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(messages[0], remoteFile);
    }

    private static char[] chars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x59;
        }
        return cs;
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 89;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

    /**
     * Holds its own copy of the action's settings so that every call repeats a full connect,
     * transfer and disconnect cycle on the shared client. Its constructor is private, so only the
     * enclosing action creates it.
     */
    public static class DownloadOperation implements Callable<Void> {

        private final Ftps client;
        private final String postLoginCommand;
        private final String remoteFile;
        private final File localFile;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;

        /**
         * Index 0 is the feature name checked before a checksum. Indices 1, 2 and 3 are compared
         * with transferMode to choose auto, binary or ascii.
         */
        private static final String[] messages = {
                decode(chars("")),
                decode(chars("")),
                decode(chars("")),
                decode(chars(""))
        };

        private DownloadOperation(Ftps client, String postLoginCommand, String remoteFile, File localFile, boolean passive, String transferMode, boolean performChecksum) {
            this.client = client;
            this.postLoginCommand = postLoginCommand;
            this.remoteFile = remoteFile;
            this.localFile = localFile;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
        }

        public Void call() throws Exception {
            try {
                connect();
                prepareOperation();
                downloadFile();
                checkIntegrity();
                return null;
            } finally {
                // Disconnects after every attempt, failed or not, so the next call starts from a
                // new connection.
                cleanup();
            }
        }

        private void connect() throws Exception {
            client.connect();
            // The command is sent only after connect succeeds, and skipped when
            // StringTools.isValidString rejects it.
            issuePostLoginCommand();
        }

        private void prepareOperation() throws Exception {
            // The download below names the target by localFile.getName(), relative to this
            // directory. For a bare name such as "a.txt", getParentFile returns null.
            client.setLocalDir(localFile.getParentFile());
            client.setPassive(passive);
            initTransferMode();
        }

        private void downloadFile() throws Exception {
            // For example, a 4096-byte partial file from a failed attempt leads to tryResume,
            // while a missing file leads to a full download.
            if (shouldResume()) {
                tryResume();
            } else {
                client.download(localFile.getName(), remoteFile);
            }
        }

        private void checkIntegrity() throws Exception {
            // The checksum is skipped when disabled or when the server does not report the
            // feature. A failing checksum throws, which fails this attempt.
            if (performChecksum && client.isFeatureSupported(messages[0])) {
                client.checksum(localFile, remoteFile);
            }
        }

        private void cleanup() {
            client.disconnect();
        }

        private void issuePostLoginCommand() throws Exception {
            if (StringTools.isValidString(postLoginCommand)) {
                client.issueCommand(postLoginCommand);
            }
        }

        private void initTransferMode() throws Exception {
            // These are independent checks. A transferMode matching none of the three values
            // leaves the client's mode unchanged.
            if (messages[3].equals(transferMode)) {
                client.setAscii();
            }
            if (messages[2].equals(transferMode)) {
                client.setBinary();
            }
            if (messages[1].equals(transferMode)) {
                client.setAuto(true);
            }
        }

        private boolean shouldResume() {
            // File.length returns 0 for a missing file as well as an empty one, so both cases get
            // a full download.
            return localFile.length() > 0;
        }

        private void tryResume() throws Exception {
            try {
                // Asks the server to continue from the current local size. Any exception falls
                // back to a full download under the same local name.
                client.resumeDownload(remoteFile, localFile.length());
            } catch (Exception e) {
                client.download(localFile.getName(), remoteFile);
            }
        }

        /**
         * Used only by the nested class's own constants. A one-character literal gets an extra XOR
         * with 0x2a before decode.
         */
        private static char[] chars(String s) {
            char[] cs = s.toCharArray();
            if (cs.length < 2) {
                cs[0] ^= 0x2a;
            }
            return cs;
        }

        // XOR-decodes a string constant with a repeating five-value key
        private static String decode(char[] cs) {
            // Uses a key cycle separate from the enclosing class's decode and overwrites the input
            // array in place.
            for (int i = 0; i < cs.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 18;
                        break;
                    case 1:
                        key = 110;
                        break;
                    case 2:
                        key = 125;
                        break;
                    case 3:
                        key = 66;
                        break;
                    default:
                        key = 42;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
            }
            return new String(cs).intern();
        }

    }
}
