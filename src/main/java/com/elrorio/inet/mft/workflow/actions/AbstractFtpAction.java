/*
 * Shared base for actions that use an Ftp client. initClient builds the client from the inherited
 * connection settings, applies the timeout and passive mode, and attaches debug output. connect
 * logs in and then sends an optional post-login command, and cleanup disconnects the client and
 * closes the debug stream. initTransferMode sets ASCII, binary or automatic mode by comparing
 * transferMode with the decoded transferModes entries.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

import java.io.PrintStream;

/**
 * Base class for FTP actions.
 */
public abstract class AbstractFtpAction extends AbstractRemoteAction {

    /**
     * initTransferMode maps index 0 to ASCII, 2 to binary and 1 to automatic mode, so the order of
     * entries matters.
     */
    private static final String[] transferModes = new String[] {
            decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    protected static final PropertyDescriptor POSTLOGIN_COMMAND_DESCRIPTOR = new PropertyDescriptor(decode(toChars("")), new StringField(), false, true);

    protected String postLoginCommand;

    protected Ftp client;

    protected AbstractFtpAction(String descriptor) {
        super(descriptor);
        // passive starts as true here, and initClient copies it to the client.
        passive = true;
    }

    public void setPostLoginCommand(String s) {
        postLoginCommand = s;
    }

    protected void initClient() throws Exception {
        // Note the argument order: the Ftp constructor takes the port last, unlike the AFTP
        // client.
        client = new Ftp(hostname, username, password, port);

        // Multiplies timeout by 1000, so a setting of 30 is passed as 30000.
        client.setTimeout(timeout * 1000);
        client.setPassive(passive);

        initLogging();
    }

    protected void cleanup() {
        client.disconnect();
        cleanupLogging();
    }

    protected void initLogging() throws Exception {
        PrintStream debugStream = openDebugStream();
        if (debugStream != null) {
            client.setDebug(true);
            client.setDebugStream(debugStream);
        }
    }

    protected void cleanupLogging() {
        IOTools.close(client.getDebugStream());
    }

    protected void initTransferMode() throws Exception {
        boolean fallThrough = fallThroughEnabled;
        // Without fall-through, the first match sets the mode and returns; a value matching no
        // entry leaves the client's mode unchanged.
        if (transferModes[0].equals(transferMode)) {
            client.setAscii();
            if (!fallThrough) {
                return;
            }
        }
        if (transferModes[2].equals(transferMode)) {
            client.setBinary();
            if (!fallThrough) {
                return;
            }
        }
        if (transferModes[1].equals(transferMode)) {
            client.setAuto(true);
        }
    }

    protected void connect() throws Exception {
        // Sends the post-login command only after connect returns, and only when
        // StringTools.isValidString accepts it.
        client.connect();
        issuePostLoginCommand();
    }

    protected void issuePostLoginCommand() throws Exception {
        if (StringTools.isValidString(postLoginCommand)) {
            client.issueCommand(postLoginCommand);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Uses the same scheme as the AFTP base but with its own five keys, chosen by index modulo
        // 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
