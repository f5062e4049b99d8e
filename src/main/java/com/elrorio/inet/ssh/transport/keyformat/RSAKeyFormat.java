/*
 * Key blobs hold e and then n after the name; they are written after startBlob, read after
 * openBlob, and keys are rebuilt through an RSA KeyFactory. Signatures use the base class
 * pass-through hooks, because the JCA RSA signature bytes are sent unchanged.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.types.SshMpint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/** The "ssh-rsa" format: exponent and modulus as mpints; signatures are SHA-1 with RSA (RFC 4253, section 6.6). */
public class RSAKeyFormat extends AbstractKeyFormat {

    public RSAKeyFormat() {
        super("ssh-rsa", "SHA1withRSA");
    }

    public byte[] format(PublicKey key) throws IOException {
        // A key that is not an RSAPublicKey fails here with ClassCastException.
        RSAPublicKey rsaKey = (RSAPublicKey) key;
        ByteArrayOutputStream blob = startBlob();
        SshMpint.writeBigIntegerTo(rsaKey.getPublicExponent(), blob);
        SshMpint.writeBigIntegerTo(rsaKey.getModulus(), blob);
        return blob.toByteArray();
    }

    public PublicKey getKeyFrom(byte[] blob) throws IOException {
        InputStream in = openBlob(blob);
        // The blob order is exponent then modulus, the reverse of the argument order of
        // RSAPublicKeySpec.
        BigInteger exponent = SshMpint.readBigIntegerFrom(in);
        BigInteger modulus = SshMpint.readBigIntegerFrom(in);
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
        } catch (GeneralSecurityException e) {
            throw new TransportException(e);
        }
    }
}
