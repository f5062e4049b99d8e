/*
 * Uploads a local directory to a trading partner by handing it to a TransferManager that compares
 * the two sides. init looks up the partner through the domain, builds ConnectionSettings whose
 * path is the destination directory, and then configures the TransferManager with the mode,
 * timestamp and synchronization options and a debug stream. synchronizeDirectory passes the source
 * File and those settings to the manager, then always closes the client's log stream. Each
 * transferred task fires an external-file-uploaded event for its local path, and the result
 * message names the destination directory.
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

/**
 * Implements remote action to synchronize a trading partner's remote directory by uploading a local directory.
 */
public class TradingPartnerDirectoryUploadSynchronizationAction extends AbstractRemoteAction 
{
    /**
     * These three constants are the only choices offered by the synchronization-mode ChoiceField
     * below and are meant to be stored in synchronizationMode.
     */
    protected static final String SYNC_CHECKSUM = decodeString(decodeChars(""));
    protected static final String SYNC_TIMESTAMP = decodeString(decodeChars(""));
    protected static final String SYNC_FILESIZE = decodeString(decodeChars(""));
    protected static final String DESCRIPTION = decodeString(decodeChars(""));

    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(false), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
        PASSIVE_MODE_DESCRIPTOR,
        TRANSFER_MODE_DESCRIPTOR,
        new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(new String[]{SYNC_TIMESTAMP, SYNC_FILESIZE, SYNC_CHECKSUM}), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(true), false, false),
        DEBUG_FILE_DESCRIPTOR,
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };

    protected String partner;
    protected String sourceDirectory;
    protected String destinationDirectory;
    protected String synchronizationMode;
    /**
     * Defaults to true, matching the BooleanField(true) default in DESCRIPTORS.
     */
    protected boolean synchronizeSubdirectories = true;

    /**
     * source, destination and client stay null until init runs inside execute.
     */
    protected File source;
    protected ConnectionSettings destination;
    protected TransferManager client;

    /**
     * Element 0 names the action for the base constructor; element 1 is the result-message format.
     */
    private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public TradingPartnerDirectoryUploadSynchronizationAction()
    {
        super(strings[0]);
    }


    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }


    public String getDescription()
    {
        return DESCRIPTION;
    }


    public void setPartner(String partner)
    {
        Assert.notNull(partner);
        this.partner = partner;
    }


    public void setSourceDirectory(String sourceDirectory)
    {
        this.sourceDirectory = sourceDirectory;
    }


    public void setDestinationDirectory(String destinationDirectory)
    {
        this.destinationDirectory = destinationDirectory;
    }


    public void setSynchronizationMode(String synchronizationMode)
    {
        this.synchronizationMode = synchronizationMode;
    }


    public void setSynchronizeSubdirectories(boolean synchronizeSubdirectories)
    {
        this.synchronizeSubdirectories = synchronizeSubdirectories;
    }


    /**
     * Order matters: synchronizeDirectory needs the source, destination and client that init
     * builds; the result message is set only when synchronization returns normally.
     */
    @Override protected void execute() throws Exception
    {
        init();
        synchronizeDirectory();
        setResultMessage();
    }



    /**
     * initDestination runs before initClient, so a failed partner lookup throws before any
     * TransferManager or debug stream is created.
     */
    protected void init() throws Exception
    {
        source = new File(sourceDirectory);

        initDestination();
        initClient();
    }



    protected void synchronizeDirectory() throws Exception
    {
        try
        {
            // cleanup in the finally block closes the log stream even when the transfer throws.
            client.download(source, destination);
        }
        finally
        {
            cleanup();
        }
    }



    protected void setResultMessage()
    {
        resultMessage = String.format(strings[1], destinationDirectory);
    }



    /**
     * Also copies host and port into inherited fields; the port goes onto the settings through a
     * separate setter because the constructor only takes host and credentials.
     */
    protected void initDestination() throws Exception
    {
        TradingPartner partner = domain.post(new TradingPartnerRequest(this.partner)).getPartner();

        hostname = partner.getHost();
        port = partner.getPort();

        destination = new ConnectionSettings(partner.getHost(), partner.getUsername(), partner.getPassword());
        destination.setPort(partner.getPort());
        destination.setPath(destinationDirectory);
        // FtpSyncTools chooses the connection type on the settings from the partner record.
        FtpSyncTools.setConnectionType(destination, partner);
    }



    /**
     * Builds a new TransferManager on each call, maps the action's properties onto it, and
     * attaches logging last.
     */
    protected void initClient() throws Exception
    {
        client = new TransferManager();
        client.setAutoRetry(passive);
        FtpSyncTools.setTransferMode(client, transferMode);
        // The subdirectory flag is passed to setTimestamps, and passive is passed to setAutoRetry
        // on the line above.
        client.setTimestamps(synchronizeSubdirectories);
        FtpSyncTools.setSynchronizationMode(client, synchronizationMode);
        client.addTransferListener(new EventFlags() {

            @Override
            public void transfer(TransferTask tranferTask)
            {
                File file  = new File(tranferTask.getLocalPath());
                // Each completed transfer task fires an uploaded event for a File built from the
                // task's local path.
                fireExternalFileUploaded(file);
            }
        });

        initLogging();
    }



    protected void initLogging() throws Exception
    {
        // The stream from openDebugStream is given to the client, and cleanup later closes it
        // through client.getLogStream.
        PrintStream stream = openDebugStream();
        FtpSyncTools.setDebugStream(client, stream);
    }


    protected void cleanup()
    {
        IOTools.close(client.getLogStream());
    }


    /**
     * Leaves inputs of two or more chars unchanged; a single char is XORed with 0x3a first.
     */
    private static char[] decodeChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 0x3a;
        }
        return chars;
    }


    /**
     * Same scheme as the other actions but with its own five keys: index i uses key slot i % 5, so
     * index 6 uses 109; the result is interned.
     */
    private static String decodeString(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


}
