/*
 * Base for workflow actions that move files with a trading partner. Setters fed from the property
 * descriptors store the partner, passive flag, transfer mode, retry, thread and debug-file
 * settings. initClient asks the domain for the partner's transfer client and opens debug logging;
 * connect and initTransferMode then prepare the connection, and cleanup disconnects and closes the
 * debug stream. The client field stays null until initClient runs, so initClient must come before
 * connect, initTransferMode, cleanup and the fire methods. The fire methods publish download or
 * upload events describing the client's host and port and the local file.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.TradingPartnerTransfer;
import com.elrorio.inet.mft.TradingPartnerTransferRequest;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public abstract class AbstractTradingPartnerAction extends AbstractAction {

    /**
     * These three mode names are both the choices offered by TRANSFER_MODE_DESCRIPTOR and the
     * values initTransferMode compares transferMode against, so they must stay in step.
     */
    protected static final String BINARY_MODE = decodeString(decodeChars(""));
    protected static final String ASCII_MODE = decodeString(decodeChars(""));
    protected static final String AUTO_MODE = decodeString(decodeChars(""));
    /**
     * Scale applied by setRetryInterval to the configured interval before it is stored.
     */
    protected static final int TIMEOUT_FACTOR = 1000;

    protected static final PropertyDescriptor PARTNER_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(false), true, false);
    protected static final PropertyDescriptor PASSIVE_MODE_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(true), false, false);
    protected static final PropertyDescriptor TRANSFER_MODE_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(new String[]{BINARY_MODE, AUTO_MODE, ASCII_MODE}), true, false);
    /**
     * The retry limit is offered as a fixed choice list built from the range 0 to 9, not as free
     * input.
     */
    protected static final PropertyDescriptor RETRY_LIMIT_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), ChoiceField.createRangeChoice(0, 9), true, true);
    protected static final PropertyDescriptor RETRY_INTERVAL_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), decodeString(decodeChars("")), new IntegerField(60), true, true);
    protected static final PropertyDescriptor THREADS_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new IntegerField(1, 1, 99, 1), true, true);
    protected static final PropertyDescriptor DEBUG_FILE_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new FileField(), false, true);

    protected String partner;
    protected boolean passive;
    protected String transferMode;
    protected int retryLimit;
    protected long retryInterval;
    protected int threads;
    protected String debugFile;

    /**
     * Created by initClient from the domain's answer; every method below that touches the client
     * depends on it being set first.
     */
    protected TradingPartnerTransfer client;

    public static int controlFlag;

    // Property accessors
    public void setPartner(String partner) {
        // Rejects null so initClient always builds its request with a partner name.
        Assert.notNull(partner);
        this.partner = partner;
    }
    public void setPassive(boolean passive) { this.passive = passive; }
    public void setTransferMode(String transferMode) {
        Assert.notNull(transferMode);
        this.transferMode = transferMode;
    }
    public void setRetryLimit(int retryLimit) { this.retryLimit = retryLimit; }
    /**
     * The value is multiplied before storing, so a configured 60 is kept as 60000 in
     * retryInterval.
     */
    public void setRetryInterval(int retryInterval) { this.retryInterval = retryInterval * TIMEOUT_FACTOR; }
    public void setThreads(int threads) { this.threads = threads; }
    public void setDebugFile(String debugFile) { this.debugFile = debugFile; }

    protected AbstractTradingPartnerAction(String id) {
        super(id);
    }

    protected void initClient() throws Exception {
        // The partner name must already be set; the client has to exist before initLogging, which
        // attaches the debug stream to it.
        client = domain.post(new TradingPartnerTransferRequest(partner)).getPartner();
        initLogging();
    }
    protected void cleanup() {
        // Disconnects before closing the debug stream, so anything the client writes while
        // disconnecting can still reach the debug file.
        client.disconnect();
        cleanupLogging();
    }
    private void initLogging() throws Exception {
        // Logging is enabled only when a debug file path is configured; with none, the client
        // keeps its own debug settings.
        if (StringTools.isValidString(debugFile)) {
            // The parent directory is created first so that opening the stream does not fail on a
            // missing folder.
            makeDebugFileDirectory();
            // Opens in append mode, so output from repeated runs accumulates in the same file
            // instead of replacing it.
            PrintStream stream = new PrintStream(new FileOutputStream(debugFile, true));
            client.setDebugStream(stream);
            client.setDebug(true);
        }
    }
    protected void cleanupLogging() {
        // Closes whatever stream the client currently reports, including one set by initLogging.
        IOTools.close(client.getDebugStream());
    }
    protected void makeDebugFileDirectory() throws Exception { FileTools.createDirectory(new File(debugFile).getParentFile()); }

    protected void connect() throws Exception {
        // Passive mode is applied only after connect returns, on the live connection.
        client.connect();
        client.setPassive(passive);
    }
    protected void initTransferMode() throws Exception {
        // With the shared flag false, binary mode calls only setBinary, ascii mode calls only
        // setAscii, and any other mode calls setAuto(true); with the flag true, a binary or ascii
        // setting is still followed by setAuto(true).
        boolean b = AbstractRemoteAction.fallThroughEnabled;

        if (BINARY_MODE.equals(transferMode)) {
            client.setBinary();
            if (!b) {
                return;
            }
        }

        if (ASCII_MODE.equals(transferMode)) {
            client.setAscii();
            if (!b) {
                return;
            }
        }

        client.setAuto(true);
    }

    protected void fireExternalFileDownloaded(File file) {
        // The event reports the client's host and port together with the local file's name,
        // absolute path and current length, with the last flag fixed at false.
        ExternalFileDownloadEvent event = new ExternalFileDownloadEvent(domain, client.getHostname(), client.getPort(), file.getName(), file.getAbsolutePath(),  file.length(), false);
        event.fire();
    }
    protected void fireExternalFileUploaded(File file) {
        ExternalFileUploadEvent event = new ExternalFileUploadEvent(domain, client.getHostname(), client.getPort(), file.getName(), file.getAbsolutePath(),  file.length(), false);
        event.fire();
    }

    // Decoding of the encoded string constants
    private static char[] decodeChars(String str) {
        char[] ch = str.toCharArray();
        // A one-character input gets an extra XOR on its only character before the positional pass
        // in decodeString.
        if (ch.length < 2) {
            ch[0] = (char) (ch[0] ^ 12);
        }
        return ch;
    }
    private static String decodeString(char[] ch) {
        char[] str = ch;
        for (int cnt = 0, end = str.length; cnt < end; cnt++) {
            // Each character is XORed with one of five keys chosen by its index modulo 5, so
            // indexes 0, 5 and 10 share a key, and index 7 uses the same key as index 2.
            str[cnt] = (char) (str[cnt] ^ (cnt % 5 == 0 ? 0x11 : cnt % 5 == 1 ? 0x29 : cnt % 5 == 2 ? 0x35 : cnt % 5 == 3 ? 0x43 : 12));
        }
        // Interning makes every decoded constant the canonical instance of its text.
        return new String(str).intern();
    }

}
