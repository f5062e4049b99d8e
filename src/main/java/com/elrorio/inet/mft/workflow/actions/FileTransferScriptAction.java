/*
 * Runs a user-supplied file-transfer script through the FTCL interpreter as a workflow action and
 * reports each transfer it performs to the domain. setScript passes the text through
 * Assert.isValidString before storing it. execute then normalizes path separators into
 * preparedScript, runs it with an interpreter whose visitor subclass intercepts FTP and SFTP
 * upload and download callbacks, and sets a fixed result message. Each intercepted callback first
 * lets the base interpreter handle the event, then fires an ExternalFileUploadEvent or
 * ExternalFileDownloadEvent carrying host, port, paths and size.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ftcl.FTCL;
import com.elrorio.ftcl.FtclInterpreter;
import com.elrorio.inet.ftp.FtpDownloadEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.sftp.events.SftpDownloadEvent;
import com.elrorio.inet.sftp.events.SftpUploadEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import java.io.BufferedReader;
import java.io.StringReader;

public class FileTransferScriptAction extends AbstractAction {

    protected static final String DESCRIPTION = decode(prepareChars(""));

    /**
     * STRINGS[0] goes to the superclass constructor, STRINGS[1] and STRINGS[3] are the line
     * prefixes exempt from slash conversion, STRINGS[2] is the system property key for the line
     * separator and STRINGS[4] is the result message.
     */
    private static final String[] STRINGS = {
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars(""))
    };

    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decode(prepareChars("")), new MemoField(), true, false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };

    protected String script;
    /**
     * The normalized text that is actually executed; script itself is never modified.
     */
    protected String preparedScript;

    public FileTransferScriptAction() {
        super(STRINGS[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setScript(String script) {
        Assert.isValidString(script);
        this.script = script;
    }

    @Override
    protected void execute() throws Exception {
        init();
        executeScript();
        setResultMessage();
    }

    protected void init() throws Exception {
        // executeScript reads preparedScript, so this step must run first or the script would be
        // null.
        nicefyScriptPaths();
    }

    protected void executeScript() throws Exception {
        FTCL interpreter = new FTCL(new ExtendedFTCLVisitor());
        // getBytes encodes with the platform default charset.
        interpreter.execute(preparedScript.getBytes());
    }

    protected void setResultMessage() {
        resultMessage = STRINGS[4];
    }

    protected void nicefyScriptPaths() throws Exception {
        // Lines are joined again with the separator taken from this system property, so the
        // prepared script always ends with a separator even when the input did not.
        String lineSeparator = System.getProperty(STRINGS[2]);
        StringBuffer replaced = new StringBuffer();
        BufferedReader reader = new BufferedReader(new StringReader(script));

        String line;
        while ((line = reader.readLine()) != null) {
            if (!line.startsWith(STRINGS[3]) && !line.startsWith(STRINGS[1]))
                line = line.replace('\\', '/');
            replaced.append(line).append(lineSeparator);
        }

        preparedScript = replaced.toString();
    }

    protected class ExtendedFTCLVisitor extends FtclInterpreter {
        @Override
        public void upload(FtpUploadEvent event) {
            // The base interpreter handles the event before it is reported, and if it throws, no
            // event is fired.
            super.upload(event);
            fireExternalFileUploaded(getHostname(), getPort(), event.getLocalPath(), event.getFilename(), event.getSize());
        }

        @Override
        public void upload(SftpUploadEvent event) {
            super.upload(event);
            // SFTP events expose the size through getFilesize rather than getSize, but both feed
            // the same size argument.
            fireExternalFileUploaded(getHostname(), getPort(), event.getLocalPath(), event.getFilename(), event.getFilesize());
        }

        @Override
        public void download(FtpDownloadEvent event) {
            super.download(event);
            fireExternalFileDownloaded(getHostname(), getPort(), event.getLocalPath(), event.getFilename(), event.getSize());
        }

        @Override
        public void download(SftpDownloadEvent event) {
            super.download(event);
            fireExternalFileDownloaded(getHostname(), getPort(), event.getLocalPath(), event.getFilename(), event.getFilesize());
        }
    }

    /**
     * The event constructor takes the remote path before the local one, the reverse of this
     * method's parameters; the callbacks pass the event's file name as remotePath.
     */
    protected void fireExternalFileUploaded(String host, int port, String localPath, String remotePath, long size) {
        new ExternalFileUploadEvent(domain, host, port, remotePath, localPath, size, false).fire();
    }

    protected void fireExternalFileDownloaded(String host, int port, String localPath, String remotePath, long size) {
        new ExternalFileDownloadEvent(domain, host, port, remotePath, localPath, size, false).fire();
    }

    // Turns a masked constant into its char array, flipping the first char of very short ones.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    // Unmasks the chars with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // The key repeats every five positions, so for example index 9 uses the key for 9 % 5 = 4,
        // which is 44; the array is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
