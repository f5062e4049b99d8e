/*
 * Synchronizes a remote directory with a local one as a workflow action. init builds the remote
 * ConnectionSettings from the inherited connection fields plus the configured path, type and
 * optional key file. It then builds a TransferManager set up with retry, transfer mode,
 * timestamps, synchronization mode, a per-transfer listener and a debug stream.
 * synchronizeDirectory hands source and destination to the client's upload call and always closes
 * the log stream afterwards. Each TransferTask the client reports is turned into a local File and
 * passed to fireExternalFileDownloaded.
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

public class DirectoryDownloadSynchronizationAction extends
        AbstractRemoteAction {
    protected static final String SYNC_TIMESTAMP;
    protected static final String SYNC_FILESIZE;
    protected static final String SYNC_CHECKSUM;
    protected static final String FTP_REGULAR;
    protected static final String SFTP_SSH;
    protected static final String FTP_SSL;
    protected static final String FTP_IMPLICIT;
    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    protected String privateKeyFile;
    protected String connectionType;
    protected String sourceDirectory;
    protected String destinationDirectory;
    protected String synchronizationMode;
    /**
     * Starts true and is handed to the client's setTimestamps call in initClient.
     */
    protected boolean synchronizeSubdirectories = true;
    protected ConnectionSettings source;
    protected File destination;
    protected TransferManager client;
    private static final String NAME;
    private static final String FTP_MESSAGE;

    public DirectoryDownloadSynchronizationAction() {
        super(NAME);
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

    @Override
    protected void execute() throws Exception {
        // init must run first: synchronizeDirectory needs the source and client it builds, and
        // cleanup reads the client's log stream.
        init();
        synchronizeDirectory();
        setResultMessage();
    }

    protected void init() throws Exception {
        initSource();
        destination = new File(destinationDirectory);
        initClient();
    }

    protected void synchronizeDirectory() throws Exception {
        // The finally block closes the debug stream whether the transfer succeeds or throws, and
        // any exception still propagates out of execute.
        try {
            client.upload(source, destination);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        // Uses the remote sourceDirectory, not the local destination path.
        resultMessage = String.format(FTP_MESSAGE, sourceDirectory);
    }

    protected void initSource() {
        // hostname, username, password and port come from the inherited remote-action settings.
        source = new ConnectionSettings(hostname, username, password);
        source.setPort(port);
        source.setPath(sourceDirectory);
        // FtpSyncTools applies the chosen connection-type string to the settings.
        FtpSyncTools.setConnectionType(source, connectionType);
        // A null key file leaves the local file unset on the settings.
        if (privateKeyFile != null)
            source.setLocalFile(new File(privateKeyFile));
    }

    protected void initClient() throws Exception {
        client = new TransferManager();
        // The inherited passive flag is what drives setAutoRetry here.
        client.setAutoRetry(passive);
        FtpSyncTools.setTransferMode(client, transferMode);
        client.setTimestamps(synchronizeSubdirectories);
        FtpSyncTools.setSynchronizationMode(client, synchronizationMode);
        // Registered before the transfer starts, so every task the client reports fires a
        // downloaded-file event for its local path.
        client.addTransferListener(new EventFlags() {

            @Override
            public void transfer(TransferTask task) {
                File file = new File(task.getLocalPath());
                fireExternalFileDownloaded(file);
            }
        });
        // Runs once the client exists, since the debug stream is attached to it.
        initLogging();
    }

    protected void initLogging() throws Exception {
        // The stream opened here is later closed by cleanup through client.getLogStream().
        PrintStream logger = openDebugStream();
        FtpSyncTools.setDebugStream(client, logger);
    }

    protected void cleanup() {
        IOTools.close(client.getLogStream());
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2)
            c[0] ^= 38;
        return c;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decodeString(char data[]) {
        int len = data.length;
        // XORs each char with the key entry at i mod 5, cycling through the five-entry key, then
        // interns the result.
        for (int i = 0; i < len; i++)
            data[i] ^= xorConstants[i % 5];

        return (new String(data)).intern();
    }

    /**
     * Placed above the static block: static initializers run in textual order, so this array must
     * be set before the decodes below.
     */
    private static final int xorConstants[] = { 66, 36, 24, 120, 38 };

    static {
        FTP_REGULAR = decodeString(decodeChars(""));
        FTP_SSL = decodeString(decodeChars(""));
        FTP_IMPLICIT = decodeString(decodeChars(""));
        DESCRIPTION = decodeString(decodeChars(""));
        SFTP_SSH = decodeString(decodeChars(""));
        SYNC_TIMESTAMP = decodeString(decodeChars(""));
        SYNC_FILESIZE = decodeString(decodeChars(""));
        SYNC_CHECKSUM = decodeString(decodeChars(""));
        // The connection-type and sync-mode strings are assigned above because the choice lists
        // built here read them. The descriptors mix inherited shared descriptors with the ones
        // built here.
        DESCRIPTORS = (new PropertyDescriptor[] {
                HOSTNAME_DESCRIPTOR,
                PORT_DESCRIPTOR,
                TIMEOUT_DESCRIPTOR,
                new PropertyDescriptor(decodeString(decodeChars("")),
                        new ChoiceField(new String[] { FTP_REGULAR, SFTP_SSH,
                                FTP_SSL, FTP_IMPLICIT }), true, false),
                USERNAME_DESCRIPTOR,
                PASSWORD_DESCRIPTOR,
                new PropertyDescriptor(decodeString(decodeChars("")),
                        new FileField(), false, true),
                new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true,
                        false),
                new PropertyDescriptor(decodeString(decodeChars("")),
                        new DirectoryField(), true, false),
                new PropertyDescriptor(decodeString(decodeChars("")),
                        new BooleanField(true), false, false),
                TRANSFER_MODE_DESCRIPTOR,
                new PropertyDescriptor(decodeString(decodeChars("")),
                        new ChoiceField(new String[] { SYNC_TIMESTAMP,
                                SYNC_FILESIZE, SYNC_CHECKSUM }), true, false),
                new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(true),
                        false, false), DEBUG_FILE_DESCRIPTOR,
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR });
        NAME = decodeString(decodeChars(""));
        FTP_MESSAGE = decodeString(decodeChars(""));
    }
}
