/*
 * Builds a FileTransfer for a remote resource descriptor by double dispatch. createTransfer casts
 * the descriptor to RemoteResourceDescriptor and lets it call back the matching handle method,
 * which stores its result in the transfer field that createTransfer then returns. FTP descriptors
 * choose plain, explicit or implicit FTPS by connection type, while SFTP, WebDAV and reverse-proxy
 * AFTP each map to one transfer class. Each handler ends by sending the transfer's debug output to
 * a temp file or a discarding stream. Because the result sits in a field, one instance cannot
 * safely build two transfers at the same time.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.AftpFileTransfer;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsImplicitTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.filetransfer.WebDavFileTransfer;
import com.elrorio.inet.mft.AftpReverseProxyDescriptor;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.io.NullOutputStream;
import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory class responsible for creating objects implementing {@link FileTransfer} interface suitable
 * for processing based on type of passed {@link ResourceDescriptor} object. Note that objects implementing
 * {@link ResourceDescriptor} interface are expected to be also {@link RemoteResourceDescriptor}s.
 */

public class ResourceTransferFactory implements
        FtpResourceDescriptor.Handler,
        SftpResourceDescriptor.Handler,
        WebDavResourceDescriptor.Handler,
        AftpReverseProxyDescriptor.Handler {

    /**
     * Passed to key and certificate handlers, and used to post key pair requests.
     */
    private final EventContext eventContext;

    /**
     * Result slot written by whichever handle method the descriptor dispatches to; read back by
     * createTransfer and configureDebug.
     */
    private FileTransfer transfer;

    public ResourceTransferFactory(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
    }

    /**
     * Method creates implementation of {@link FileTransfer} interface based on type of object
     * implementing {@link ResourceDescriptor} interface passed as argument.
     *
     * @param descriptor {@link ResourceDescriptor} object to create {@link FileTransfer}
     * @return implementation of {@link FileTransfer} interface
     * @throws Exception if error occurs during transfer creation
     */
    public FileTransfer createTransfer(ResourceDescriptor descriptor) throws Exception {
        ((RemoteResourceDescriptor) descriptor).accept(this);
        // A descriptor that is not a RemoteResourceDescriptor fails the cast with
        // ClassCastException. If accept reaches no handler, whatever the field already held,
        // possibly null, is returned.
        return transfer;
    }

    /**
     * Chooses the transfer class by comparing the connection type with constant strings, and each
     * configure method replaces the field. The chosen transfer then gets the descriptor's timeout
     * narrowed to int, its passive flag and debug output. A connection type that matches none of
     * the constants gets plain FTP.
     */
    @Override
    public void handle(FtpResourceDescriptor descriptor) throws Exception {
        int i = FileTransferResource.hitCount;
        String connectionType = descriptor.getConnectionType();
        if (strings[0].equals(connectionType)) {
            configureFtp(descriptor);
            if (i == 0) {
                transfer.setTimeout((int) descriptor.getTimeout());
                transfer.setPassive(descriptor.getPassive());
                configureDebug(descriptor.getLogDirectory(), descriptor.getHost());
                return;
            }
        }
        if (strings[2].equals(connectionType)) {
            configureFtps(descriptor);
            if (i == 0) {
                transfer.setTimeout((int) descriptor.getTimeout());
                transfer.setPassive(descriptor.getPassive());
                configureDebug(descriptor.getLogDirectory(), descriptor.getHost());
                return;
            }
        }
        if (strings[1].equals(connectionType)) {
            configureFtpsImplicit(descriptor);
            if (i != 0) {
                configureFtp(descriptor);
            }
        } else {
            configureFtp(descriptor);
        }

        transfer.setTimeout((int) descriptor.getTimeout());
        transfer.setPassive(descriptor.getPassive());
        configureDebug(descriptor.getLogDirectory(), descriptor.getHost());
    }

    /**
     * Builds SSH parameters from host, port and credentials, using the descriptor's timeout for
     * both connecting and reading. A key provider, when present, is visited by an SshKeyHandler
     * that holds these same parameters. No passive flag is set for SFTP.
     */
    @Override
    public void handle(SftpResourceDescriptor descriptor) throws Exception {
        int i = FileTransferResource.hitCount;

        SshParameters parameters = new SshParameters(
                descriptor.getHost(),
                descriptor.getPort(),
                descriptor.getUsername(),
                descriptor.getPassword());
        parameters.setConnectionTimeout(descriptor.getTimeout());
        parameters.setReadingTimeout(descriptor.getTimeout());
        if (descriptor.getKeyProvider() != null) {
            descriptor.getKeyProvider().accept(new SshKeyHandler(eventContext, parameters));
        }

        // Adaptive connection and whether a reply to the subsystem start is required are copied
        // directly from the descriptor.
        SftpConfiguration configuration = new SftpConfiguration();
        configuration.setUseAdaptiveConnection(descriptor.isUseAdaptiveConnection());
        configuration.setStartSubsystemReplyNeeded(descriptor.isStartSubsystemReplyRequired());

        transfer = new SftpTransfer(parameters, configuration);
        transfer.setTimeout((int) descriptor.getTimeout());
        configureDebug(descriptor.getLogDirectory(), descriptor.getHost());
        if (AbstractEvent.flipped) {
            i++;
            FileTransferResource.hitCount = i;
        }
    }

    /**
     * The username and the descriptor's domain are formatted into one credential string, and the
     * URL comes from buildWebDavUrl; no timeout is set here.
     */
    @Override
    public void handle(WebDavResourceDescriptor descriptor) throws Exception {
        String url = buildWebDavUrl(descriptor);
        String userDomain = String.format(strings[5], descriptor.getUsername(), descriptor.getDomain());
        transfer = new WebDavFileTransfer(url, userDomain, descriptor.getPassword());
        configureDebug(descriptor.getLogDirectory(), descriptor.getHost());
    }

    @Override
    public void handle(AftpReverseProxyDescriptor descriptor) throws Exception {
        transfer = new AftpFileTransfer(
                descriptor.getHost(),
                descriptor.getPort(),
                descriptor.getUsername(),
                descriptor.getPassword(),
                descriptor.getSecurityMode().asFileTransferSecurityMode()
        );
        // A missing timeout becomes Long.MAX_VALUE, and the value is passed as a long rather than
        // narrowed to int as for FTP.
        transfer.setTimeout(descriptor.getTimeoutMillis() != null ? descriptor.getTimeoutMillis().longValue() : Long.MAX_VALUE);
        configureDebug(descriptor.getLogDirectory(), descriptor.getHost());
    }

    /**
     * The local variable shadows the field, so the key provider's ClientCertificateHandler sees
     * the new transfer before it is stored in the field.
     */
    private void configureFtpsImplicit(FtpResourceDescriptor descriptor) throws Exception {
        FtpsImplicitTransfer transfer = new FtpsImplicitTransfer(descriptor.getHost(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPort());
        if (descriptor.getKeyProvider() != null) {
            descriptor.getKeyProvider().accept(new ClientCertificateHandler(eventContext, transfer));
        }

        this.transfer = transfer;
    }

    /**
     * Same as configureFtpsImplicit but builds an explicit FTPS transfer.
     */
    private void configureFtps(FtpResourceDescriptor descriptor) throws Exception {
        FtpsTransfer transfer = new FtpsTransfer(descriptor.getHost(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPort());
        if (descriptor.getKeyProvider() != null) {
            descriptor.getKeyProvider().accept(new ClientCertificateHandler(eventContext, transfer));
        }

        this.transfer = transfer;
    }

    /**
     * Plain FTP involves no key provider.
     */
    private void configureFtp(FtpResourceDescriptor descriptor) {
        transfer = new FtpTransfer(descriptor.getHost(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPort());
    }

    /**
     * Posts a KeyPairRequest for the alias, then stores the returned private key and certificate
     * chain under that alias in a new key store.
     */
    private KeyStore createKeyStore(String alias) throws Exception {
        com.elrorio.inet.mft.KeyPairRequest request = eventContext.post(new com.elrorio.inet.mft.KeyPairRequest(
                alias
        ));
        KeyStore store = KeyStoreTools.create(strings[3], "", null);
        store.setKeyEntry(alias, request.getPrivateKey(), new char[0], request.getCertificates());
        return store;
    }

    /**
     * Pairs the first certificate's public key with the returned private key; an empty certificate
     * chain makes the index throw.
     */
    private KeyPair createKeyPair(String alias) throws Exception {
        com.elrorio.inet.mft.KeyPairRequest request = eventContext.post(new com.elrorio.inet.mft.KeyPairRequest(
                alias
        ));
        return new KeyPair(request.getCertificates()[0].getPublicKey(), request.getPrivateKey());
    }

    /**
     * The scheme depends on useSsl, and an invalid path becomes empty, so the format always
     * receives scheme, host, port and path.
     */
    private String buildWebDavUrl(WebDavResourceDescriptor descriptor) {
        String scheme = descriptor.getUseSsl()
                ? strings[8]
                : strings[6];
        String path = StringTools.isValidString(descriptor.getPath())
                ? descriptor.getPath()
                : "";
        return String.format(strings[7], scheme, descriptor.getHost(), descriptor.getPort(), path);
    }

    /**
     * Without a valid log directory, debug is turned off and output goes to a NullOutputStream.
     * Otherwise the directory is created if needed, and a temp file prefixed with the host
     * receives the debug stream. A host shorter than three characters makes createTempFile throw.
     * That failure, like any other here, is only logged as a warning, and the transfer's debug
     * settings stay as they were.
     */
    private void configureDebug(String logDirectory, String prefix) {
        if (!StringTools.isValidString(logDirectory)) {
            transfer.setDebugStream(new PrintStream(new NullOutputStream()));
            transfer.setDebug(false);
            return;
        }

        try {
            File file = ensureDirectory(logDirectory);
            File tmpFile = File.createTempFile(prefix + "", strings[4], file);
            PrintStream ps = new PrintStream(new FileOutputStream(tmpFile));
            transfer.setDebugStream(ps);
            transfer.setDebug(true);
        } catch (Exception e) {
            logError(e);
        }
    }

    private File ensureDirectory(String logDirectory) throws Exception {
        FileTools.createDirectory(logDirectory);
        return new File(logDirectory);
    }

    /**
     * The logger is looked up on each call, and the exception is logged only when WARNING is
     * enabled.
     */
    private void logError(Exception e) {
        Logger logger = Logger.getLogger(strings[9]);
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[10], e);
        }
    }

    private static final String[] strings = {
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars(""))
    };

    private static char[] toKeyChars(String password) {
        char[] result = password.toCharArray();
        if (result.length < 2) result[0] ^= 0x33;
        return result;
    }

    /**
     * XORs each char in place with one of five constants chosen by index modulo 5, then interns
     * the resulting string; the passed array is modified.
     */
    private static String decodeString(char[] input) {
        for (int i = 0, l = input.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    input[i] ^= 0x76;
                    break;
                case 1:
                    input[i] ^= 0x6e;
                    break;
                case 2:
                    input[i] ^= 0x5e;
                    break;
                case 3:
                    input[i] ^= 0x11;
                    break;
                default:
                    input[i] ^= 0x33;
            }
        }
        return new String(input).intern();
    }
}
