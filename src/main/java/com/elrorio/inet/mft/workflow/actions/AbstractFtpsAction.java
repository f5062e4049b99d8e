/*
 * Shared base for actions that use an Ftps client. initClient builds the client and then, in
 * order, applies the timeout and passive mode, loads client certificates from a file, pins a
 * server certificate fetched through domain, selects the SSL/TLS connection type and attaches
 * debug output. connect logs in and sends an optional post-login command, and cleanup disconnects
 * the client and closes the debug stream. The setters must supply the settings before initClient
 * runs.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftps.Ftps;
import com.elrorio.inet.mft.CertificateRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.PrintStream;
import java.security.KeyStore;

/**
 * Base class for FTPS actions.
 */
public abstract class AbstractFtpsAction extends AbstractRemoteAction {

    /**
     * initTransferMode maps index 3 to ASCII, 2 to binary and 1 to automatic mode;
     * setHostCertificate passes index 0 to KeyStoreTools.create.
     */
    private static final String[] transferModes = new String[] {
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    protected static final String IMPLICIT_SSL = decode(toChars(""));

    protected static final String AUTH_TLS = decode(toChars(""));
    protected static final String AUTH_SSL = decode(toChars(""));

    protected static final PropertyDescriptor POSTLOGIN_COMMAND_DESCRIPTOR = new PropertyDescriptor(decode(toChars("")), new StringField(), false, true);
    protected static final PropertyDescriptor CERTIFICATE_FILE_DESCRIPTOR = new PropertyDescriptor(decode(toChars("")), new FileField(), false, true);
    protected static final PropertyDescriptor CERTIFICATE_FILE_PASSWORD_DESCRIPTOR = new PropertyDescriptor(decode(toChars("")), new PasswordField(), false, true);
    /**
     * These three choices are the same constants initConnectionStrategy compares connectionType
     * against.
     */
    protected static final PropertyDescriptor CONNECTION_TYPE_DESCRIPTOR = new PropertyDescriptor(decode(toChars("")), new ChoiceField(new String[] {
            AUTH_SSL, AUTH_TLS, IMPLICIT_SSL
    }), true, false);
    protected static final PropertyDescriptor HOST_CERTIFICATE_DESCRIPTOR = new PropertyDescriptor(decode(toChars("")), new ChoiceField(true), false, true);

    protected String postLoginCommand;
    protected String certificateFile;
    protected String certificateFilePassword;

    /**
     * Starts as AUTH_TLS, which is also the type initConnectionStrategy falls back to for an
     * unmatched value.
     */
    protected String connectionType = AUTH_TLS;
    protected String hostCertificate;

    protected Ftps client;

    protected AbstractFtpsAction(String descriptor) {
        super(descriptor);
    }

    public void setPostLoginCommand(String s) {
        postLoginCommand = s;
    }

    public void setCertificateFile(String path) {
        certificateFile = path;
    }

    public void setCertificateFilePassword(String password) {
        certificateFilePassword = password;
    }

    public void setConnectionType(String type) {
        // Checks the value with Assert.isValidString before it replaces the current type.
        Assert.isValidString(type);
        connectionType = type;
    }

    public void setHostCertificate(String hostCertificate) {
        this.hostCertificate = hostCertificate;
    }

    protected void initClient() throws Exception {
        client = new Ftps(hostname, username, password, port);

        client.setTimeout(timeout * 1000);
        client.setPassive(passive);

        // Each of these steps configures the client created just above, so initClient must create
        // it first.
        setCertificates();
        setHostCertificate();
        initConnectionStrategy();
        initLogging();
    }

    protected void cleanup() {
        client.disconnect();
        cleanupLogging();
    }

    private void initLogging() throws Exception {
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
        // Without fall-through, the first match sets the mode and returns; an unmatched value
        // leaves the client's mode as it is.
        if (transferModes[3].equals(transferMode)) {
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

    private void setCertificates() throws Exception {
        // Loads only a path that StringTools.isValidString accepts; the password is passed as
        // given, possibly null.
        if (StringTools.isValidString(certificateFile)) {
            client.setClientCertificates(certificateFile, certificateFilePassword);
        }
    }

    private void setHostCertificate() throws Exception {
        if (StringTools.isValidString(hostCertificate)) {
            // Fetches the named certificate by posting a CertificateRequest to domain, stores it
            // in a new key store with the same name as its alias, and sets that store as the
            // server certificates the client accepts.
            CertificateRequest certificateRequest = domain.post(new CertificateRequest(hostCertificate));
            KeyStore keyStore = KeyStoreTools.create(transferModes[0], "", null);

            keyStore.setCertificateEntry(hostCertificate, certificateRequest.getCertificate());
            client.setServerCertificates(keyStore);
        }
    }

    protected void initConnectionStrategy() {
        boolean fallThrough = fallThroughEnabled;
        // Without fall-through, AUTH_SSL or IMPLICIT_SSL sets the type and returns; any other
        // value, including AUTH_TLS and null, ends at AUTH_TLS.
        if (AUTH_SSL.equals(connectionType)) {
            client.setConnectionType(Ftps.AUTH_SSL);
            if (!fallThrough) {
                return;
            }
        }
        if (IMPLICIT_SSL.equals(connectionType)) {
            client.setConnectionType(Ftps.IMPLICIT_SSL);
            if (!fallThrough) {
                return;
            }
        }
        // the default
        client.setConnectionType(Ftps.AUTH_TLS);
    }

    protected void issuePostLoginCommand() throws Exception {
        if (StringTools.isValidString(postLoginCommand)) {
            client.issueCommand(postLoginCommand);
        }
    }

    /**
     * Sends the post-login command only after the connection and login succeed.
     */
    protected void connect() throws Exception {
        client.connect();
        issuePostLoginCommand();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Uses its own five XOR keys, picked by index modulo 5; for example, index 6 uses the case
        // 1 key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern hands back the pooled String, so repeated decodes of equal text yield one shared
        // instance.
        return new String(chars).intern();
    }

}
