/*
 * Implements the blob layout and signing that key formats share: every blob starts with the
 * algorithm name as an SSH string, and the format's own data follows. Subclasses pass the name and
 * a JCA Signature algorithm, write their key fields after startBlob and read them after openBlob.
 * They may override toSshSignature and fromSshSignature to convert between the JCA encoding and
 * the wire encoding. sign and verifySignature run the JCA Signature and pass the raw bytes through
 * those two hooks.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/** The parts that the RSA and DSS key formats share: the algorithm name in front of every blob. */
abstract class AbstractKeyFormat implements KeyFormat {

    private final String name;
    private final String signatureAlgorithm;

    protected AbstractKeyFormat(String name, String signatureAlgorithm) {
        this.name = name;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    /**
     * openBlob has already consumed and checked the name, so the next SSH string is the signature.
     */
    public byte[] getSignatureFrom(byte[] blob) throws IOException {
        return SshString.readValue(openBlob(blob));
    }

    public void verifySignature(byte[] signature, byte[] data, PublicKey key) throws IOException {
        try {
            Signature verifier = Signature.getInstance(signatureAlgorithm);
            verifier.initVerify(key);
            verifier.update(data);
            // A signature that does not verify fails with the algorithm name as its message, and a
            // malformed one fails through the wrapped GeneralSecurityException.
            if (!verifier.verify(fromSshSignature(signature))) {
                throw new TransportException(name);
            }
        } catch (GeneralSecurityException e) {
            throw new TransportException(e);
        }
    }

    public byte[] sign(byte[] data, PrivateKey key) throws IOException {
        try {
            Signature signer = Signature.getInstance(signatureAlgorithm);
            signer.initSign(key);
            signer.update(data);
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            // The signature blob is the name string followed by the signature string, which is the
            // layout getSignatureFrom reads back.
            SshString.writeValue(name.getBytes("US-ASCII"), blob);
            SshString.writeValue(toSshSignature(signer.sign()), blob);
            return blob.toByteArray();
        } catch (GeneralSecurityException e) {
            throw new TransportException(e);
        }
    }

    /** Opens a blob and checks the algorithm name at its start. */
    protected InputStream openBlob(byte[] blob) throws IOException {
        InputStream in = new ByteArrayInputStream(blob);
        String blobName = SshString.readValue(in, "US-ASCII");
        if (!name.equals(blobName)) {
            // A blob for another algorithm is refused, with the name that was found as the
            // message.
            throw new TransportException(blobName);
        }
        return in;
    }

    protected ByteArrayOutputStream startBlob() throws IOException {
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        SshString.writeValue(name.getBytes("US-ASCII"), blob);
        return blob;
    }

    /**
     * The default hooks pass the bytes through unchanged, which fits formats whose JCA and SSH
     * signature encodings are the same.
     */
    protected byte[] toSshSignature(byte[] jceSignature) throws IOException {
        return jceSignature;
    }

    protected byte[] fromSshSignature(byte[] sshSignature) throws IOException {
        return sshSignature;
    }
}
