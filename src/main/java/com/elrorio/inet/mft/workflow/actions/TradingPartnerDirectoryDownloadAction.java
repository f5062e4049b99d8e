/*
 * Downloads a remote directory from a trading partner into a local directory and reports each
 * downloaded file as an ExternalFileDownloadEvent. execute() calls init() to build the client,
 * then downloadDirectory() connects and runs prepareOperation(). prepareOperation() sets the local
 * target directory and transfer mode and registers an EventConverter. After that, downloadDir runs
 * with the inherited retryLimit and the performChecksum flag. cleanup() runs in a finally block
 * whatever the outcome. EventConverter ignores every callback except download, which it turns into
 * a domain event carrying the client's host and port.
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
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class TradingPartnerDirectoryDownloadAction extends AbstractTradingPartnerAction {

    protected static final String DESCRIPTION = decodeString(decodeChars("")); //$NON-NLS-1$
    /**
     * Besides the partner and directory entries, this list exposes shared transfer-mode, retry and
     * thread settings from the parent class. downloadDirectory itself passes only retryLimit to
     * the client.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            PARTNER_DESCRIPTOR,
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false), //$NON-NLS-1$
            new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false), //$NON-NLS-1$
            PASSIVE_MODE_DESCRIPTOR,
            TRANSFER_MODE_DESCRIPTOR,
            new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, false),//$NON-NLS-1$
            RETRY_LIMIT_DESCRIPTOR,
            RETRY_INTERVAL_DESCRIPTOR,
            THREADS_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };

    protected String remoteDirectory;
    protected String localDirectory;
    /**
     * Passed straight to client.downloadDir as its third argument. It is false unless
     * setPerformChecksum is called.
     */
    protected boolean performChecksum;

    public TradingPartnerDirectoryDownloadAction() {
        super(decodeString(decodeChars(""))); //$NON-NLS-1$
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public void setLocalDirectory(String localDirectory) {
        // Only null is rejected. Any other string, including a relative path, becomes a File in
        // prepareOperation.
        Assert.notNull(localDirectory);
        this.localDirectory = localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    @Override
    protected void execute() throws Exception {
        init();
        downloadDirectory();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void downloadDirectory() throws Exception {
        try {
            connect();
            prepareOperation();
            // prepareOperation must run first, so the local directory, transfer mode and listener
            // are in place before any file arrives.
            client.downloadDir(remoteDirectory, retryLimit, performChecksum);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(decodeString(decodeChars("")), remoteDirectory); //$NON-NLS-1$
    }

    protected void prepareOperation() throws Exception {
        // Set before the download starts, so received files are written under localDirectory.
        client.setLocalDir(new File(localDirectory));
        initTransferMode();
        // A new converter is registered every time prepareOperation runs. It is bound to this
        // action's domain and client, which it uses for the event context and the host and port.
        client.addFileTransferListener(new EventConverter(domain, client));
    }

    private static char[] decodeChars(String input) {
        char[] buffer = input.toCharArray();
        if (buffer.length < 2) {
            buffer[0] ^= 108;
        }
        return buffer;
    }

    private static String decodeString(char[] buffer) {
        for (int i = 0, n = buffer.length; i < n; i++) {
            char c;
            switch (i % 5) {
                case 1:
                    c = 114;
                    break;
                case 2:
                    c = 61;
                    break;
                case 3:
                    c = 32;
                    break;
                case 4:
                    c = 108;
                    break;
                default:
                    c = 114;
            }
            buffer[i] ^= c;
        }

        return new String(buffer).intern();
    }

    /**
     * Adapts client transfer callbacks to domain events. Its constructor is private, so only the
     * enclosing action creates instances.
     */
    public static class EventConverter implements FileTransferListener {

        private final EventContext domain;
        private final TradingPartnerTransfer client;

        private EventConverter(EventContext domain, TradingPartnerTransfer client) {
            this.domain = domain;
            this.client = client;
        }

        /**
         * The listener interface requires every callback. All of them except download are left
         * empty, so those transfer events produce no domain event.
         */
        public void changeDir(FileTransferChangeDirEvent event) {
        }

        public void connected(FileTransferConnectedEvent event) {
        }

        public void disconnected(FileTransferDisconnectedEvent event) {
        }

        public void upload(FileTransferUploadEvent event) {
        }

        public void download(FileTransferDownloadEvent event) {
            // Each download fires one ExternalFileDownloadEvent. It carries the client's current
            // host and port, the event's file name, local path and size, and a false flag. fire()
            // dispatches it through the action's domain.
            new ExternalFileDownloadEvent(domain, client.getHostname(), client.getPort(), event.getFilename(), event.getLocalPath(), event.getSize(), false).fire();
        }

        public void progress(FileTransferProgressEvent event) {
        }

        public void commandSent(FileTransferCommandEvent event) {
        }

        public void responseReceived(FileTransferResponseEvent event) {
        }

        public void deleteDir(FileTransferDeleteDirEvent event) {
        }

        public void deleteFile(FileTransferDeleteFileEvent event) {
        }

        public void renameFile(FileTransferRenameFileEvent event) {
        }

        public void createDir(FileTransferCreateDirEvent event) {
        }
    }
}
