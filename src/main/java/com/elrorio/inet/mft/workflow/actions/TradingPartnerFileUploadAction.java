/*
 * Uploads one local file to a trading partner's remote directory, optionally refusing when a file
 * with the same name already exists there and optionally verifying a checksum. execute runs init,
 * which sets up the inherited client and builds the target File, then uploadFile. uploadFile
 * connects, applies the overwrite rule and hands an UploadOperation to Attemptable for retries.
 * Each attempt of the operation reconnects if needed, sets the directory, passive flag and
 * transfer mode, uploads the file (resuming on later attempts), verifies it and disconnects. The
 * result message comes from one of two format strings, depending on whether the upload ran or was
 * skipped.
 */
package com.elrorio.inet.mft.workflow.actions;

import static com.elrorio.inet.mft.workflow.actions.AbstractRemoteAction.fallThroughEnabled;
import com.elrorio.filetransfer.FileTransferRemoteFile;
import com.elrorio.inet.mft.TradingPartnerTransfer;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.Enumeration;
import java.util.concurrent.Callable;

public class TradingPartnerFileUploadAction extends AbstractTradingPartnerAction {

    protected static final String DESCRIPTION;

    /**
     * Built once in the static block; getPropertyDescriptors returns this same array to every
     * caller rather than a copy.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS;

    /**
     * Index 0 is the name passed to the superclass constructor, index 2 formats the success
     * message and index 1 the message for a skipped upload; both messages are formatted with
     * localFile.
     */
    private static final String[] STRINGS;

    static {
        String[] strings = new String[3];
        DESCRIPTION = decode(toChars(""));
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        STRINGS = strings;

        DESCRIPTORS = new PropertyDescriptor[]{
                PARTNER_DESCRIPTOR,
                new PropertyDescriptor(
                        decode(toChars("")),
                        new FileField(),
                        true,
                        false),
                new PropertyDescriptor(decode(toChars("")), new StringField(), true, false),
                new PropertyDescriptor(
                        decode(toChars("")), new BooleanField(true), false, false),
                PASSIVE_MODE_DESCRIPTOR,
                TRANSFER_MODE_DESCRIPTOR,
                new PropertyDescriptor(
                        decode(toChars("")), new BooleanField(false), false, false),
                RETRY_LIMIT_DESCRIPTOR,
                RETRY_INTERVAL_DESCRIPTOR,
                DEBUG_FILE_DESCRIPTOR,
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    protected String localFile;
    protected String remoteDirectory;
    /**
     * When false, uploadFile reads the remote directory listing before uploading and skips the
     * upload if the name is already taken.
     */
    protected boolean overwriteIfFileExists;
    protected boolean performChecksum;
    /**
     * Set from localFile in init and null before that, so fileExists and uploadFile rely on init
     * having run first.
     */
    protected File target;

    public TradingPartnerFileUploadAction() {
        super(STRINGS[0]);

        // With this default an existing remote file is replaced unless the property is turned off.
        overwriteIfFileExists = true;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public void setOverwriteIfFileExists(boolean overwriteIfFileExists) {
        this.overwriteIfFileExists = overwriteIfFileExists;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    protected void execute() throws Exception {
        // init must come first because it creates the client and target that uploadFile uses.
        init();
        uploadFile();
    }

    protected void init() throws Exception {
        initClient();

        // If localFile was never set, the File constructor throws NullPointerException here.
        target = new File(localFile);
    }

    protected void uploadFile() throws Exception {
        try {
            // Connecting before the existence check gives fileExists a live session to list the
            // directory with.
            client.connect();

            assertFileUploadAllowed();

            UploadOperation operation = new UploadOperation(
                    client, target, remoteDirectory, passive, transferMode, performChecksum);
            // The count passed is retryLimit + 1, so a retryLimit of 0 still allows the first
            // attempt and a retryLimit of 2 gives a count of 3.
            new Attemptable<Void>(operation, retryInterval, retryLimit + 1).call();

            // Listeners are told about the upload only when it completes; a skipped upload fires
            // nothing.
            fireExternalFileUploaded(target);

            resultMessage = String.format(STRINGS[2], localFile);
        } catch (FileExistsException e) {
            resultMessage = String.format(STRINGS[1], localFile);
        } finally {
            cleanup();
        }
    }

    /**
     * Short-circuit evaluation means the remote listing is fetched only when overwriting is turned
     * off.
     */
    protected void assertFileUploadAllowed() throws Exception {
        if (!overwriteIfFileExists && fileExists()) {
            throw new FileExistsException();
        }
    }

    /**
     * Matches only the target's base name, exactly and case-sensitively, against each listing
     * entry's filename.
     */
    protected boolean fileExists() throws Exception {
        String filename = target.getName();

        // Leaves the client in remoteDirectory as a side effect; UploadOperation sets the
        // directory again on each attempt.
        client.setDir(remoteDirectory);
        for (Enumeration files = client.getDirListing(); files.hasMoreElements(); ) {
            FileTransferRemoteFile file = (FileTransferRemoteFile) files.nextElement();
            if (filename.equals(file.getFilename())) {
                return true;
            }
            if (fallThroughEnabled) {
                break;
            }
        }

        return false;
    }

    // Prepares an encoded string constant for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x35;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Thrown by assertFileUploadAllowed and caught in uploadFile only to end the upload early
     * without an error.
     */
    protected static class FileExistsException extends Exception {

    }

    /**
     * Attemptable may invoke call several times on the same instance, so per-instance state such
     * as attempt carries over from one try to the next.
     */
    public static class UploadOperation implements Callable<Void> {

        private final TradingPartnerTransfer client;
        private final File localFile;
        private final String remoteDirectory;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;

        /**
         * Counts finished calls, whether they succeeded or failed; any value above zero makes
         * uploadFile resume instead of starting over.
         */
        private int attempt;

        private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

        private UploadOperation(
                TradingPartnerTransfer client,
                File localFile,
                String remoteDirectory,
                boolean passive,
                String transferMode,
                boolean performChecksum) {
            this.client = client;
            this.localFile = localFile;
            this.remoteDirectory = remoteDirectory;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
        }

        /**
         * The finally block disconnects after every attempt, so each retry begins with connect
         * establishing a new session.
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
            }
        }

        private void prepareOperation() throws Exception {
            client.setDir(remoteDirectory);
            client.setPassive(passive);
            initTransferMode();
        }

        private void uploadFile() throws Exception {
            if (shouldResume()) {
                tryResume();
                if (!fallThroughEnabled) {
                    return;
                }
            }
            client.upload(localFile);
        }

        private void checkIntegrity() throws Exception {
            if (performChecksum) {
                // Compares the local file with the remote file of the same base name in the
                // current remote directory.
                client.checksum(localFile, localFile.getName());
            }
        }

        private void cleanup() {
            client.disconnect();
            // Incremented in cleanup, which runs from finally, so a failed attempt also counts,
            // and the next call takes the resume path.
            attempt++;
        }

        /**
         * transferMode is compared with two constants, the first selecting binary and the second
         * ASCII; any other value, including null, turns on automatic mode.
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

        private boolean shouldResume() {
            return attempt > 0;
        }

        /**
         * Asks the server for the size of the partly uploaded remote file and resumes from that
         * offset, so 4096 bytes already present means sending resumes at byte 4096. If the size
         * lookup or the resume throws, the whole file is uploaded again.
         */
        private void tryResume() throws Exception {
            try {
                long filesize = client.getFilesize(localFile.getName());
                client.resumeUpload(localFile, filesize);
            } catch (Exception e) {
                client.upload(localFile);
            }
        }

        // Prepares an encoded string constant for decoding.
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 8;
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
                        key = 40;
                        break;
                    case 1:
                        key = 47;
                        break;
                    case 2:
                        key = 76;
                        break;
                    case 3:
                        key = 86;
                        break;
                    default:
                        key = 8;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }
}
