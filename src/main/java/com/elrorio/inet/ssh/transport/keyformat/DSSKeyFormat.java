/*
 * Key blobs go through the base class name handling, and keys are rebuilt with a DSA KeyFactory;
 * the two signature hooks do the DER conversion.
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
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.util.Arrays;

/**
 * The "ssh-dss" format: p, q, g and y as mpints; signatures are SHA-1 with DSA, sent as r and s of
 * 20 bytes each instead of the DER sequence that JCE uses (RFC 4253, section 6.6).
 */
public class DSSKeyFormat extends AbstractKeyFormat {

    /**
     * Size of r and of s in the SSH form; a shorter value is padded with leading zeros to this
     * size.
     */
    private static final int PART_LENGTH = 20;

    public DSSKeyFormat() {
        super("ssh-dss", "SHA1withDSA");
    }

    public byte[] format(PublicKey key) throws IOException {
        // A key that is not a DSAPublicKey fails here with ClassCastException.
        DSAPublicKey dsaKey = (DSAPublicKey) key;
        DSAParams params = dsaKey.getParams();
        ByteArrayOutputStream blob = startBlob();
        SshMpint.writeBigIntegerTo(params.getP(), blob);
        SshMpint.writeBigIntegerTo(params.getQ(), blob);
        SshMpint.writeBigIntegerTo(params.getG(), blob);
        SshMpint.writeBigIntegerTo(dsaKey.getY(), blob);
        return blob.toByteArray();
    }

    public PublicKey getKeyFrom(byte[] blob) throws IOException {
        InputStream in = openBlob(blob);
        // The blob order is p, q, g, y, while DSAPublicKeySpec takes y first.
        BigInteger p = SshMpint.readBigIntegerFrom(in);
        BigInteger q = SshMpint.readBigIntegerFrom(in);
        BigInteger g = SshMpint.readBigIntegerFrom(in);
        BigInteger y = SshMpint.readBigIntegerFrom(in);
        try {
            return KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(y, p, q, g));
        } catch (GeneralSecurityException e) {
            throw new TransportException(e);
        }
    }

    /** DER SEQUENCE { INTEGER r, INTEGER s } to r || s. */
    protected byte[] toSshSignature(byte[] der) throws IOException {
        byte[] result = new byte[2 * PART_LENGTH];
        // Starts after the SEQUENCE tag and its single length byte; with r and s of at most 20
        // bytes the content is at most 46 bytes, so the short DER length form holds.
        int offset = 2;
        for (int part = 0; part < 2; part++) {
            if (der[offset] != 0x02) {
                throw new TransportException("DER");
            }
            // Uses the short length form again, which holds because a 20-byte INTEGER takes at
            // most 21 bytes with its sign byte.
            int length = der[offset + 1];
            // Reparsing the bytes as unsigned and calling toByteArray gives the minimal two's
            // complement form, which may carry one leading zero byte.
            byte[] value = new BigInteger(1, Arrays.copyOfRange(der, offset + 2, offset + 2 + length)).toByteArray();
            // Example: a 21-byte value that starts with a sign zero gives start 1 and count 20. A
            // 19-byte value gives start 0 and count 19, and it is copied to offset 1 (part 0) or
            // offset 21 (part 1), leaving one leading zero.
            int start = value.length > PART_LENGTH ? value.length - PART_LENGTH : 0;
            int count = value.length - start;
            System.arraycopy(value, start, result, (part + 1) * PART_LENGTH - count, count);
            // Moves past the tag, the length byte and the content to the next INTEGER.
            offset += 2 + length;
        }
        return result;
    }

    /** r || s to DER SEQUENCE { INTEGER r, INTEGER s }. */
    protected byte[] fromSshSignature(byte[] raw) throws IOException {
        // Any length other than exactly 40 bytes is refused, with the length as the message.
        if (raw.length != 2 * PART_LENGTH) {
            throw new TransportException(String.valueOf(raw.length));
        }
        // The unsigned parse followed by toByteArray adds a zero byte when the top bit is set, so
        // DER reads r and s as positive; for example, an r starting with 0x80 becomes 21 bytes.
        byte[] r = new BigInteger(1, Arrays.copyOfRange(raw, 0, PART_LENGTH)).toByteArray();
        byte[] s = new BigInteger(1, Arrays.copyOfRange(raw, PART_LENGTH, raw.length)).toByteArray();
        ByteArrayOutputStream der = new ByteArrayOutputStream();
        der.write(0x30);
        // The SEQUENCE length is both INTEGER tags and their length bytes (4) plus the contents;
        // at most 4 + 21 + 21 = 46, which fits one length byte.
        der.write(4 + r.length + s.length);
        der.write(0x02);
        der.write(r.length);
        der.write(r);
        der.write(0x02);
        der.write(s.length);
        der.write(s);
        return der.toByteArray();
    }
}
