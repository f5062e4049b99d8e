/*
 * Shared base for actions that drive an AftpFileTransfer client. Setters collect security, rate
 * and congestion settings, initClient builds the client from them and from the inherited
 * connection fields, and cleanup disconnects the client and closes its debug stream. The static
 * PropertyDescriptor constants describe the configurable properties, and decode produces their
 * names and choice values at class load. TransferOperation gives subclasses a fixed connect,
 * prepare, perform and finish sequence that always disconnects, and ResumableTransferOperation
 * splits the perform step into resume and restart paths. FileTransferListenerAdapter supplies
 * no-op callbacks for listeners.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.filetransfer.AftpFileTransfer;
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
import com.elrorio.util.BitRate;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.IntegerField;

import java.io.PrintStream;
import java.util.concurrent.Callable;

/**
 * Base class for AFTP actions.
 */
public abstract class AbstractAftpAction extends AbstractRemoteAction {

    /**
     * Rate properties are entered in this unit, and initBitRate converts them to bits per second
     * for the client.
     */
    protected static final BitRate.Unit BIT_RATE_UNIT = BitRate.Unit.KBIT_PER_SECOND;
    /**
     * This value is the unit's factor truncated to int, and both rate fields use it as their step.
     */
    protected static final int BIT_RATE_STEP = (int)BitRate.Unit.KBIT_PER_SECOND.factor;

    protected static final PropertyDescriptor PORT_DESCRIPTOR = new PropertyDescriptor(decode(toChars("")), new IntegerField(3000, 1, 65535, 1), true, false);

    protected static final PropertyDescriptor DOWNLOAD_RATE_DESCRIPTOR = new PropertyDescriptor(decode(toChars("")), new IntegerField(45000, 1, Integer.MAX_VALUE, BIT_RATE_STEP), false, true);
    protected static final PropertyDescriptor UPLOAD_RATE_DESCRIPTOR = new PropertyDescriptor(decode(toChars("")), new IntegerField(45000, 1, Integer.MAX_VALUE, BIT_RATE_STEP), false, true);

    protected static final PropertyDescriptor CONGESTION_CONTROL_DESCRIPTOR = new PropertyDescriptor(decode(toChars("")), new BooleanField(true), false, true);

    protected static final String SECURITY_NO_PROTECTION = decode(toChars(""));
    protected static final String SECURITY_FULL_TIME_PROTECTED = decode(toChars(""));
    protected static final String SECURITY_AUTHENTICATION_PROTECTED = decode(toChars(""));
    /**
     * The three SECURITY_* strings serve both as the choices offered here and as the values
     * initSecurityMode compares security against, so the two uses must stay identical.
     */
    protected static final PropertyDescriptor SECURITY_DESCRIPTOR = new PropertyDescriptor(decode(toChars("")), new ChoiceField(new String[] {
            SECURITY_NO_PROTECTION, SECURITY_FULL_TIME_PROTECTED, SECURITY_AUTHENTICATION_PROTECTED
    }), true, false);

    /**
     * Holds one of the SECURITY_* strings; any other value, including null, leads initSecurityMode
     * to NO_PROTECTION.
     */
    protected String security;
    /**
     * Zero, the int default, leaves the client's own download rate untouched; any other value is
     * in BIT_RATE_UNIT.
     */
    protected int downloadRate;
    protected int uploadRate;
    /**
     * Starts as true, and initClient copies it to the client.
     */
    protected boolean enableCongestionControl = true;

    /**
     * Stays null until initClient runs; cleanup and every init helper dereference it.
     */
    protected AftpFileTransfer client;

    public static boolean controlFlag;

    protected AbstractAftpAction(String descriptor) {
        super(descriptor);
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public void setDownloadRate(int downloadRate) {
        this.downloadRate = downloadRate;
    }

    public void setUploadRate(int uploadRate) {
        this.uploadRate = uploadRate;
    }

    public void setEnableCongestionControl(boolean enableCongestionControl) {
        this.enableCongestionControl = enableCongestionControl;
    }

    protected void initClient() throws Exception {
        // Must come first because each following init step configures this client.
        client = new AftpFileTransfer(hostname, port, username, password);

        client.setUseCongestionControl(enableCongestionControl);
        initBitRate();
        initSecurityMode();
        initLogging();
    }

    protected void cleanup() {
        // Assumes initClient has already run, because client is null before that.
        client.disconnect();
        cleanupLogging();
    }

    private void initBitRate() {
        // Skipped at zero so that the client's own rate stays in effect.
        if (downloadRate != 0) {
            client.setDownloadingBitRate(new BitRate(downloadRate, BIT_RATE_UNIT).toBitps());
        }
        if (uploadRate != 0) {
            client.setUploadingBitRate(new BitRate(uploadRate, BIT_RATE_UNIT).toBitps());
        }
    }

    protected void initSecurityMode() {
        // Read once into a local so that every branch sees the same value.
        boolean fallThrough = fallThroughEnabled;
        // Without fall-through, the first matching constant sets the mode and returns; a security
        // value that matches neither constant, including null, reaches NO_PROTECTION.
        if (SECURITY_AUTHENTICATION_PROTECTED.equals(security)) {
            client.setSecurityMode(AftpFileTransfer.SecurityMode.AUTHENTICATION_PROTECTED);
            if (!fallThrough) {
                return;
            }
        }
        if (SECURITY_FULL_TIME_PROTECTED.equals(security)) {
            client.setSecurityMode(AftpFileTransfer.SecurityMode.FULL_TIME_PROTECTED);
            if (!fallThrough) {
                return;
            }
        }
        client.setSecurityMode(AftpFileTransfer.SecurityMode.NO_PROTECTION);
    }

    protected void initLogging() throws Exception {
        // Turns debugging on only when openDebugStream yields a stream; a null stream leaves
        // debugging off.
        PrintStream debugStream = openDebugStream();
        if (debugStream != null) {
            client.setDebug(true);
            client.setDebugStream(debugStream);
        }
    }

    protected void cleanupLogging() {
        // Closes the stream the client currently holds, which is the one attached in initLogging.
        IOTools.close(client.getDebugStream());
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x65;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // XORs each char with a key chosen by its index modulo 5, so index 7 uses the case 2 key;
        // applying the same keys again restores the input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal decoded constants share one String object.
        return new String(chars).intern();
    }

    /**
     * Implements every FileTransferListener callback as a no-op, so a listener overrides only the
     * events it handles.
     */
    protected static class FileTransferListenerAdapter implements FileTransferListener {
        public void connected(FileTransferConnectedEvent fileTransferConnectedEvent) {}

        public void disconnected(FileTransferDisconnectedEvent fileTransferDisconnectedEvent) {}

        public void upload(FileTransferUploadEvent fileTransferUploadEvent) {}

        public void download(FileTransferDownloadEvent fileTransferDownloadEvent) {}

        public void progress(FileTransferProgressEvent fileTransferProgressEvent) {}

        public void commandSent(FileTransferCommandEvent fileTransferCommandEvent) {}

        public void responseReceived(FileTransferResponseEvent fileTransferResponseEvent) {}

        public void deleteDir(FileTransferDeleteDirEvent fileTransferDeleteDirEvent) {}

        public void deleteFile(FileTransferDeleteFileEvent fileTransferDeleteFileEvent) {}

        public void renameFile(FileTransferRenameFileEvent fileTransferRenameFileEvent) {}

        public void createDir(FileTransferCreateDirEvent fileTransferCreateDirEvent) {}

        public void changeDir(FileTransferChangeDirEvent fileTransferChangeDirEvent) {}
    }

    /**
     * Bundles the client and remote directory for one transfer run as a Callable, so it can be
     * handed to an ExecutorService or called directly.
     */
    protected static abstract class TransferOperation implements Callable<Void> {

        protected final AftpFileTransfer client;
        protected final String remoteDirectory;

        protected TransferOperation(AftpFileTransfer client, String remoteDirectory) {
            this.client = client;
            this.remoteDirectory = remoteDirectory;
        }

        /**
         * Final, so subclasses change behaviour only through the hooks, which run in this order.
         * disconnect runs in the finally block even when a step throws, and the exception then
         * propagates. The null return satisfies Callable<Void>.
         */
        public final Void call() throws Exception {
            try {
                connect();
                preOperation();
                performOperation();
                postOperation();
                return null;
            } finally {
                disconnect();
            }
        }

        protected abstract void performOperation() throws Exception;

        protected void preOperation() throws Exception {
            // A null directory leaves the client in its current directory.
            if (remoteDirectory != null) {
                client.setDir(remoteDirectory);
            }
        }

        protected void postOperation() throws Exception {}

        protected void connect() throws Exception {
            // Skips connect when the client is already connected, so an operation can reuse an
            // open session.
            if (!client.isConnected()) {
                client.connect();
            }
        }

        protected void disconnect() {
            client.disconnect();
        }
    }

    /**
     * Subclasses decide through shouldResumeOperation whether to continue a partial transfer or
     * start anew.
     */
    protected static abstract class ResumableTransferOperation extends TransferOperation {

        protected ResumableTransferOperation(AftpFileTransfer client, String remoteDirectory) {
            super(client, remoteDirectory);
        }

        @Override
        protected final void performOperation() throws Exception {
            // When resume is requested and succeeds, nothing else runs. If resumeOperation throws,
            // the exception is discarded and the transfer restarts from scratch. When resume is
            // not requested, only the fresh start runs.
            if (shouldResumeOperation()) {
                try {
                    resumeOperation();
                    return;
                } catch (Exception ex) {
                    startOperationFromScratch();

                    if (!AbstractRemoteAction.fallThroughEnabled) {
                        return;
                    }
                }
            }
            startOperationFromScratch();
        }

        protected abstract void startOperationFromScratch() throws Exception;
        protected abstract void resumeOperation() throws Exception;
        protected abstract boolean shouldResumeOperation();

    }
}
