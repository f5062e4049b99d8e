/*
 * Runs a one-shot directory synchronization against a remote server as a workflow action. Property
 * setters fill the connection and sync fields, then execute calls init, synchronizeDirectory and
 * setResultMessage in that order. init builds a local File from sourceDirectory, a
 * ConnectionSettings from the inherited host, port and credential fields, and a TransferManager
 * configured through FtpSyncTools. A transfer listener reports each transferred local file through
 * fireExternalFileUploaded. The debug stream attached in initLogging is closed by cleanup whether
 * or not the transfer throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ConnectionSettings;
import com.elrorio.EventFlags;
import com.elrorio.TransferManager;
import com.elrorio.TransferTask;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.PrintStream;

public class DirectoryUploadSynchronizationAction extends AbstractRemoteAction {

    /**
     * The synchronization-mode choices offered by the mode property; the selected string reaches
     * FtpSyncTools.setSynchronizationMode through synchronizationMode.
     */
    protected static final String SYNC_TIMESTAMP = decode(prepareChars(""));
    protected static final String SYNC_FILESIZE = decode(prepareChars(""));
    protected static final String SYNC_CHECKSUM = decode(prepareChars(""));

    /**
     * The connection-type choices listed in the connection-type ChoiceField; the selected string
     * is handed to FtpSyncTools.setConnectionType when the destination is built.
     */
    protected static final String FTP_REGULAR = decode(prepareChars(""));
    protected static final String SFTP_SSH = decode(prepareChars(""));
    protected static final String FTP_SSL = decode(prepareChars(""));
    protected static final String FTP_IMPLICIT = decode(prepareChars(""));

    protected static final String DESCRIPTION = decode(prepareChars(""));

    /**
     * STRINGS[0] is the result-message format filled with destinationDirectory, and STRINGS[1] is
     * the name given to the superclass constructor.
     */
    private static final String[] STRINGS = {
            decode(prepareChars("")),
            decode(prepareChars(""))
    };

    protected static final PropertyDescriptor[] DESCRIPTORS;

    static {
        // Built in a static block placed after the choice constants because static initializers
        // run in textual order, so the ChoiceFields here read constants that are already set
        // rather than null.
        DESCRIPTORS = new PropertyDescriptor[]{
                HOSTNAME_DESCRIPTOR,
                PORT_DESCRIPTOR,
                TIMEOUT_DESCRIPTOR,
                new PropertyDescriptor(decode(prepareChars("")), new ChoiceField(new String[]{
                        FTP_REGULAR,
                        SFTP_SSH,
                        FTP_SSL,
                        FTP_IMPLICIT
                }), true, false),
                USERNAME_DESCRIPTOR,
                PASSWORD_DESCRIPTOR,
                new PropertyDescriptor(decode(prepareChars("")), new FileField(), false, true),
                new PropertyDescriptor(decode(prepareChars("")), new DirectoryField(), true, false),
                new PropertyDescriptor(decode(prepareChars("")), new StringField(), true, false),
                PASSIVE_MODE_DESCRIPTOR,
                TRANSFER_MODE_DESCRIPTOR,
                new PropertyDescriptor(decode(prepareChars("")), new ChoiceField(new String[]{
                        SYNC_TIMESTAMP,
                        SYNC_FILESIZE,
                        SYNC_CHECKSUM
                }), true, false),
                new PropertyDescriptor(decode(prepareChars("")), new BooleanField(true), false, false),
                DEBUG_FILE_DESCRIPTOR,
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    protected String privateKeyFile;
    protected String connectionType;
    protected String sourceDirectory;
    protected String destinationDirectory;
    protected String synchronizationMode;
    /**
     * Starts true, so an action whose setter is never called still passes true to
     * client.setTimestamps in initClient.
     */
    protected boolean synchronizeSubdirectories = true;

    /**
     * Runtime state rebuilt by init on each execute; client must exist before synchronizeDirectory
     * or cleanup run, since both dereference it.
     */
    protected File source;
    protected ConnectionSettings destination;
    protected TransferManager client;

    public DirectoryUploadSynchronizationAction() {
        super(STRINGS[1]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setPrivateKeyFile(String privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public void setSourceDirectory(String sourceDirectory) {
        this.sourceDirectory = sourceDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
    }

    public void setSynchronizationMode(String synchronizationMode) {
        this.synchronizationMode = synchronizationMode;
    }

    public void setSynchronizeSubdirectories(boolean synchronizeSubdirectories) {
        this.synchronizeSubdirectories = synchronizeSubdirectories;
    }

    /**
     * The order matters: the transfer uses the source, destination and client built by init, and
     * the result message is set only when the transfer returns without throwing.
     */
    @Override
    protected void execute() throws Exception {
        init();
        synchronizeDirectory();
        setResultMessage();
    }

    protected void init() throws Exception {
        // A null sourceDirectory makes the File constructor throw NullPointerException before any
        // destination or client is created.
        source = new File(sourceDirectory);
        initDestination();
        initClient();
    }

    protected void synchronizeDirectory() throws Exception {
        // The finally block closes the client's log stream even when the transfer throws; the
        // exception still propagates out of execute, so no result message is set.
        try {
            client.download(source, destination);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        // STRINGS[0] is formatted with destinationDirectory as its single argument.
        resultMessage = String.format(STRINGS[0], destinationDirectory);
    }

    protected void initDestination() {
        // hostname, username, password and port are not declared here; they come from the
        // superclass and are filled through the shared descriptors before execute.
        destination = new ConnectionSettings(hostname, username, password);
        destination.setPort(port);
        destination.setPath(destinationDirectory);

        // FtpSyncTools turns the chosen connection-type string into settings on the destination.
        FtpSyncTools.setConnectionType(destination, connectionType);

        // The key file is optional; when it is null the settings get no local file.
        if (privateKeyFile != null)
            destination.setLocalFile(new File(privateKeyFile));
    }

    protected void initClient() throws Exception {
        client = new TransferManager();

        // Copies the inherited passive and transfer-mode values and this action's subdirectory and
        // synchronization-mode values onto the fresh client before any listener or log stream is
        // attached.
        client.setAutoRetry(passive);
        FtpSyncTools.setTransferMode(client, transferMode);
        client.setTimestamps(synchronizeSubdirectories);
        FtpSyncTools.setSynchronizationMode(client, synchronizationMode);

        // Each transfer task the client reports is turned into a File from its local path and
        // passed to fireExternalFileUploaded.
        client.addTransferListener(new EventFlags() {
            @Override
            public void transfer(TransferTask task) {
                File localFile = new File(task.getLocalPath());
                fireExternalFileUploaded(localFile);
            }
        });

        // Logging is attached last; cleanup later closes the same stream by asking the client for
        // its log stream.
        initLogging();
    }

    protected void initLogging() throws Exception {
        // openDebugStream comes from the superclass, and the stream it returns is handed to the
        // client through FtpSyncTools.
        PrintStream stream = openDebugStream();
        FtpSyncTools.setDebugStream(client, stream);
    }

    protected void cleanup() {
        // IOTools.close receives whatever log stream the client holds at this point.
        IOTools.close(client.getLogStream());
    }

    // Turns a masked constant into its char array, flipping the first char of very short ones.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 5;
        }
        return chars;
    }

    // Unmasks the chars with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // The key repeats every five positions, so for example index 7 uses the key for 7 % 5 = 2,
        // which is 63; the array is changed in place and interning lets equal constants share one
        // String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
