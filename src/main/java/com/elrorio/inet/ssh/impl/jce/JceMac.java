/*
 * Wraps a javax.crypto.Mac keyed once at construction, computing each SSH MAC over the packet
 * sequence number followed by the packet bytes.
 */
package com.elrorio.inet.ssh.impl.jce;

import com.elrorio.inet.ssh.impl.common.Mac;

import javax.crypto.spec.SecretKeySpec;

/** A MAC backed by a JCE algorithm such as "HmacSHA1". */
final class JceMac implements Mac {

    private final javax.crypto.Mac mac;

    JceMac(String algorithm, String provider, byte[] key) {
        try {
            mac = provider != null && provider.length() > 0
                ? javax.crypto.Mac.getInstance(algorithm, provider)
                : javax.crypto.Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int getLength() {
        return mac.getMacLength();
    }

    public byte[] compute(long sequence, byte[] data, int offset, int length) {
        // The sequence number becomes four big-endian bytes holding only its low 32 bits; sequence
        // 258 gives 00 00 01 02.
        mac.update(new byte[] {(byte) (sequence >>> 24), (byte) (sequence >>> 16), (byte) (sequence >>> 8), (byte) sequence});
        mac.update(data, offset, length);
        // doFinal also resets the JCE Mac, so the next compute starts fresh with the same key.
        return mac.doFinal();
    }
}
