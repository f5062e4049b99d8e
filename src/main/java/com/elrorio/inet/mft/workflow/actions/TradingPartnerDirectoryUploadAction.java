/*
 * Uploads a local directory tree to a trading partner's remote directory over the client that the
 * base class builds. execute runs initClient, then connects, changes to the remote directory,
 * applies the transfer mode and registers a listener before calling uploadDir. cleanup runs in a
 * finally block whether or not the upload succeeds. Each uploaded file is re-published through
 * EventConverter as an ExternalFileUploadEvent on the shared event context, and a result message
 * naming the local directory is set only after a successful upload.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.inet.mft.TradingPartnerTransfer;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

/**
 Uploads a local directory to a remote directory via trading partner client connection.
 */
public class TradingPartnerDirectoryUploadAction extends AbstractTradingPartnerAction 
{
    private static final String DESCRIPTION = decodeString(decodeChars(""));

    /**
     * Returned as the same array instance on every call; shared base-class descriptors surround
     * three local ones: a directory field, a string field and an optional boolean field that
     * defaults to false.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        PARTNER_DESCRIPTOR,
        new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
        PASSIVE_MODE_DESCRIPTOR,
        TRANSFER_MODE_DESCRIPTOR,
        new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, false),
        RETRY_LIMIT_DESCRIPTOR,
        RETRY_INTERVAL_DESCRIPTOR,
        THREADS_DESCRIPTOR,
        DEBUG_FILE_DESCRIPTOR,
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };

    /**
     * Set through setLocalDirectory, which rejects null; it is turned into a File only when
     * uploadDirectory runs.
     */
    private String localDirectory;
    private String remoteDirectory;
    private boolean performChecksum;

    /**
     * Element 0 is handed to the base constructor and element 1 is the format template for the
     * result message.
     */
    private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public TradingPartnerDirectoryUploadAction()
    {
        super(strings[0]);
    }


    public String getDescription()
    {
        return DESCRIPTION;
    }

        @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }


    /**
     * Checked with Assert.isValidString, a different check from the notNull used for the local
     * directory.
     */
    public void setRemoteDirectory(String remoteDirectory)
    {
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }


    public void setLocalDirectory(String localDirectory)
    {
        Assert.notNull(localDirectory);
        this.localDirectory = localDirectory;
    }


    public void setPerformChecksum(boolean performChecksum)
    {
        this.performChecksum = performChecksum;
    }


    /**
     * init must run first because uploadDirectory uses the client that initClient creates; if the
     * upload throws, setResultMessage is skipped.
     */
    @Override protected void execute() throws Exception
    {
        init();
        uploadDirectory();
        setResultMessage();
    }


    protected void init() throws Exception
    {
        initClient();
    }


    /**
     * The finally block means cleanup also runs when connect or prepareOperation fails, not only
     * after a completed upload.
     */
    private void uploadDirectory() throws Exception
    {
        try
        {
            client.connect();
            prepareOperation();
            // The File is built from the stored path, with retryLimit and the checksum flag passed
            // through to the client and null as the last argument.
            client.uploadDir(new File(localDirectory), retryLimit, performChecksum, null);
        }
        finally
        {
            cleanup();
        }
    }


    private void setResultMessage()
    {
        // strings[1] is used as a String.format template with the local directory path as its only
        // argument.
        resultMessage = String.format(strings[1], localDirectory);
    }


    /**
     * Runs only after connect: the remote directory is selected before the transfer mode is set,
     * and the listener is attached last so it is in place before uploadDir starts.
     */
    private void prepareOperation() throws Exception
    {
        client.setDir(remoteDirectory);
        initTransferMode();
        client.addFileTransferListener(new EventConverter(domain, client));
    }


    /**
     * Returns the characters unchanged when there are two or more; a one-character input has its
     * first char XORed with 0x1d before decodeString applies its own key.
     */
    private static char[] decodeChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 0x1d;
        }
        return chars;
    }


    /**
     * XORs each char in place with one of five keys chosen by index modulo 5, so index 7 uses case
     * 2 and key 14, and index 10 wraps back to key 119; the result is interned.
     */
    private static String decodeString(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    /**
     * Bridges client callbacks to workflow events; upload is the only callback that does anything,
     * and the rest are empty.
     */
    private static class EventConverter implements FileTransferListener
    {

        private final EventContext domain;
        private final TradingPartnerTransfer client;


        private EventConverter(EventContext domain, TradingPartnerTransfer client)
        {
            this.domain = domain;
            this.client = client;
        }


        public void changeDir(FileTransferChangeDirEvent ftce){}
        
        
        public void connected(FileTransferConnectedEvent ftce){}
        
        
        public void disconnected(FileTransferDisconnectedEvent ftde){}
        
        
        public void upload(FileTransferUploadEvent ftue)
        {
            // Host and port come from the client at the time of the callback, name, path and size
            // come from the event, and the final argument is always false.
            new ExternalFileUploadEvent(domain, client.getHostname(), client.getPort(), ftue.getFilename(), ftue.getLocalPath(), ftue.getSize(), false).fire();
        }
        
        
        public void download(FileTransferDownloadEvent ftde){}
        
        
        public void progress(FileTransferProgressEvent ftpe){}
        
        
        public void commandSent(FileTransferCommandEvent ftce){}
        
        
        public void responseReceived(FileTransferResponseEvent ftre){}
        
        
        public void deleteDir(FileTransferDeleteDirEvent ftdde){}
        
        
        public void deleteFile(FileTransferDeleteFileEvent fdde){}
        
        
        public void renameFile(FileTransferRenameFileEvent ftrfe){}
        
        
        public void createDir(FileTransferCreateDirEvent ftcde){}

    }

}
