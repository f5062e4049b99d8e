/*
 * Synchronizes a trading partner's remote directory into a local directory using a
 * TransferManager. init() first builds ConnectionSettings from the partner record fetched through
 * the domain, then turns destinationDirectory into a File, then configures the client.
 * synchronizeDirectory() passes the source settings and destination to client.upload and closes
 * the client's log stream in a finally block. For each TransferTask the client reports, an
 * anonymous listener turns the task's local path into a File and passes it to
 * fireExternalFileDownloaded.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ConnectionSettings;
import com.elrorio.EventFlags;
import com.elrorio.TransferManager;
import com.elrorio.TransferTask;
import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.inet.mft.TradingPartnerRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.PrintStream;

public class TradingPartnerDirectoryDownloadSynchronizationAction extends AbstractRemoteAction {

    /**
     * These three constants are the only choices offered by the synchronization-mode descriptor.
     * The chosen text reaches FtpSyncTools.setSynchronizationMode unchanged.
     */
    protected static final String SYNC_CHECKSUM = decodeString(decodeChars("")); //$NON-NLS-1$
    protected static final String SYNC_TIMESTAMP = decodeString(decodeChars("")); //$NON-NLS-1$
    protected static final String SYNC_FILESIZE = decodeString(decodeChars("")); //$NON-NLS-1$
    protected static final String DESCRIPTION = decodeString(decodeChars("")); //$NON-NLS-1$
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(false), true, false), //$NON-NLS-1$
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false), //$NON-NLS-1$
            new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false), //$NON-NLS-1$
            PASSIVE_MODE_DESCRIPTOR,
            TRANSFER_MODE_DESCRIPTOR,
            new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(new String[] {SYNC_TIMESTAMP, SYNC_FILESIZE, SYNC_CHECKSUM}), true, false), //$NON-NLS-1$
            new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(true), false, false), //$NON-NLS-1$
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };

    protected String partner;
    protected String sourceDirectory;
    protected String destinationDirectory;
    protected String synchronizationMode;
    /**
     * Starts true, and initClient passes it to the client.
     */
    protected boolean synchronizeSubdirectories = true;

    /**
     * source is built in initSource, destination in init, and client in initClient. All three stay
     * null until init() runs, which synchronizeDirectory and cleanup rely on.
     */
    protected ConnectionSettings source;
    protected File destination;
    protected TransferManager client;

    public TradingPartnerDirectoryDownloadSynchronizationAction() {
        super(decodeString(decodeChars(""))); //$NON-NLS-1$
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setPartner(String partner) {
        Assert.notNull(partner);
        this.partner = partner;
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
        // Each step depends on the one before it. The result message, which names sourceDirectory,
        // is set only after a synchronization that did not throw.
        init();
        synchronizeDirectory();
        setResultMessage();
    }

    protected void init() throws Exception {
        initSource();
        // destinationDirectory is not checked for null, so a missing value fails here when the
        // File is created.
        destination = new File(destinationDirectory);
        initClient();
    }

    protected void synchronizeDirectory() throws Exception {
        try {
            // cleanup() is in the finally, so the client's log stream is closed even when the
            // transfer throws.
            client.upload(source, destination);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(decodeString(decodeChars("")), sourceDirectory);   //$NON-NLS-1$
    }

    protected void initSource() throws Exception {
        // The local variable shadows the partner field. The field holds the partner's name, and
        // this variable holds the record that domain.post resolves for it.
        TradingPartner partner = domain.post(new TradingPartnerRequest(this.partner)).getPartner();
        // The host and port are copied into inherited fields as well as into the connection
        // settings below.
        this.hostname = partner.getHost();
        this.port = partner.getPort();
        source = new ConnectionSettings(partner.getHost(), partner.getUsername(), partner.getPassword());
        source.setPort(partner.getPort());
        // sourceDirectory is passed as is, with no check, so a null value reaches setPath
        // unchanged.
        source.setPath(sourceDirectory);
        FtpSyncTools.setConnectionType(source, partner);
    }

    protected void initClient() throws Exception {
        client = new TransferManager();
        client.setAutoRetry(passive);
        FtpSyncTools.setTransferMode(client, transferMode);
        client.setTimestamps(synchronizeSubdirectories);
        FtpSyncTools.setSynchronizationMode(client, synchronizationMode);
        // Every finished TransferTask is turned into a File from its local path and passed to
        // fireExternalFileDownloaded.
        client.addTransferListener(new EventFlags() {
            @Override
            public void transfer(TransferTask e) {
                File file = new File(e.getLocalPath());
                fireExternalFileDownloaded(file);
            }
        });
        // Logging is set up last, once the client object exists, because
        // FtpSyncTools.setDebugStream needs it.
        initLogging();
    }

    protected void initLogging() throws Exception {
        // The stream opened here is not closed in this method. cleanup() later closes whatever
        // client.getLogStream() returns.
        PrintStream ps = openDebugStream();
        FtpSyncTools.setDebugStream(client, ps);
    }

    protected void cleanup() {
        // This relies on initClient having run, because client is dereferenced without a null
        // check.
        IOTools.close(client.getLogStream());
    }

    /**
     * Converts the input to a mutable array for decodeString. A one-char input first has that char
     * XORed with this class's case-4 value.
     */
    private static char[] decodeChars(String input) {
        char[] buffer = input.toCharArray();
        if (buffer.length < 2) {
            buffer[0] ^= 107;
        }
        return buffer;
    }

    /**
     * Each char is XORed in place with a value selected by index modulo 5. For example, index 3
     * uses case 3, and indexes 0, 5 and 10 use the default. The interned result lets equal texts
     * share one String.
     */
    private static String decodeString(char[] buffer) {
        for (int i = 0, n = buffer.length; i < n; i++) {
            char c;
            switch (i % 5) {
                case 1:
                    c = 80;
                    break;
                case 2:
                    c = 66;
                    break;
                case 3:
                    c = 54;
                    break;
                case 4:
                    c = 107;
                    break;
                default:
                    c = 3;
            }
            buffer[i] ^= c;
        }

        return new String(buffer).intern();
    }

}
