/*
 * Sets up SSH host-key checking for the host held in SshParameters, using a public key from one of
 * two sources. A FileKeyProvider supplies a file that is parsed by trying a fixed list of key
 * formats. A ServerKeyProvider supplies an alias that is resolved by posting a PublicKeyRequest on
 * the event context. Both paths end in applyHostKey, which fingerprints the key, binds the
 * fingerprint to the resolved host address and installs a fingerprint verifier on the parameters.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.PublicKeyRequest;
import com.elrorio.inet.mft.ServerKeyProvider;
import com.elrorio.inet.ssh.util.HostKeyFingerprintVerifier;
import com.elrorio.inet.ssh.util.OpenSSHFingerprintFormatter;
import com.elrorio.inet.ssh.util.SshHostKeys;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.keystore.files.PemPublicKeyReader;
import com.elrorio.util.keystore.files.PuttyPublicKeyCodec;
import com.elrorio.util.keystore.files.SshDsaPublicKeyCodec;
import com.elrorio.util.keystore.files.SshPublicKeyWriter;
import com.elrorio.util.keystore.files.SshRsaPublicKeyCodec;
import com.elrorio.util.keystore.files.jce.JCEPublicKeyReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.security.PublicKey;
import java.util.List;

public class HostKeyVerifierHandler implements FileKeyProvider.Handler, ServerKeyProvider.Handler {
    private final EventContext eventContext;
    private final SshParameters sshParameters;

    /**
     * Order matters: readPublicKey returns the result of the first reader that parses the bytes.
     * The list covers JCE-encoded and PEM-wrapped keys, SSH RSA and DSA encodings, and
     * PuTTY-wrapped DSA and RSA keys.
     */
    private static final List<DataReader<PublicKey>> keyReaders = CollectionTools.list(
            new JCEPublicKeyReader(decryptString(xorChars("")), null),
            new JCEPublicKeyReader(decryptString(xorChars("")), null),
            new PemPublicKeyReader(new JCEPublicKeyReader(decryptString(xorChars("")), null)),
            new PemPublicKeyReader(new JCEPublicKeyReader(decryptString(xorChars("")), null)),
            new SshRsaPublicKeyCodec(null),
            new SshDsaPublicKeyCodec(null),
            new PuttyPublicKeyCodec(new SshDsaPublicKeyCodec(null)),
            new PuttyPublicKeyCodec(new SshRsaPublicKeyCodec(null))
    );

    /**
     * The writer and formatter are static and shared by every handler instance.
     */
    private static final SshPublicKeyWriter keyWriter = new SshPublicKeyWriter(null);
    private static final OpenSSHFingerprintFormatter fingerprintFormatter = new OpenSSHFingerprintFormatter();

    public HostKeyVerifierHandler(EventContext eventContext, SshParameters sshParameters) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        // Unlike eventContext, this is not null-checked, so a null value only fails later, when
        // applyHostKey uses it.
        this.sshParameters = sshParameters;
    }

    public void handle(FileKeyProvider fileKeyProvider) throws Exception {
        PublicKey key = readPublicKey(new File(fileKeyProvider.getFile()));
        applyHostKey(key);
    }

    public void handle(ServerKeyProvider serverKeyProvider) throws Exception {
        PublicKey key = lookupKeyByAlias(serverKeyProvider.getKeyAlias());
        applyHostKey(key);
    }

    private PublicKey lookupKeyByAlias(String alias) throws Exception {
        PublicKeyRequest publicKeyRequest = new PublicKeyRequest(alias);
        // The key is read right after post returns, so whatever answers the request must have
        // filled it in by then. Otherwise getPublicKey's value is passed on as is.
        eventContext.post(publicKeyRequest);
        return publicKeyRequest.getPublicKey();
    }

    // Tries each supported key format in turn until one can parse the file.
    private PublicKey readPublicKey(File publicKeyFile) throws Exception {
        // The file is read once into memory, and each reader gets a fresh stream over those bytes,
        // because a failed attempt may already have consumed part of a stream.
        byte[] publicKeyBytes = IOTools.readFile(publicKeyFile);

        for (DataReader<PublicKey> pkr : keyReaders) {
            try {
                return pkr.read(new ByteArrayInputStream(publicKeyBytes));
            } catch (Throwable ignored) {
                if (BaseService.stopIterating)
                    break;
            }
        }

        // Reached when no reader accepted the file or the loop was stopped early.
        throw new Exception(strings);
    }

    private void applyHostKey(PublicKey key) throws Exception {
        // The verifier built below is given a key set holding just this one host and fingerprint.
        SshHostKeys hostKeys = new SshHostKeys();
        String fingerprint = fingerprint(key);
        // The hostname is resolved with InetAddress.getByName at this point, and a resolution
        // failure propagates to the caller of handle.
        hostKeys.addKey(InetAddress.getByName(sshParameters.getSshHostname()), fingerprint);
        sshParameters.setHostKeyVerifier(new HostKeyFingerprintVerifier(hostKeys));
    }

    private String fingerprint(PublicKey delegate) throws Exception {
        // The key is first serialized with SshPublicKeyWriter, and the fingerprint is computed
        // from those serialized bytes.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        keyWriter.write(delegate, byteArrayOutputStream);
        return fingerprintFormatter.format(byteArrayOutputStream.toByteArray());
    }

    private static final String strings = decryptString(xorChars(""));

    private static char[] xorChars(String msg) {
        char key = 11;
        char[] array = msg.toCharArray();
        if (array.length < 2)
            array[0] = (char)(array[0] ^ key);
        return array;
    }

    private static String decryptString(char[] mask) {
        char[] array = mask;
        for (int i = 0, l = mask.length; i < l; i++)
            array[i] = (char)(array[i] ^ (i % 5 == 1 ? 23 : (i % 5 == 0 ? 44 : (i % 5 == 2 ? 1 : (i % 5 == 3 ? 61 : 11)))));
        return new String(array).intern();
    }
}
