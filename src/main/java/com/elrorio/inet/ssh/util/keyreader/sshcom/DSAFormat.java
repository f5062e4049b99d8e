/*
 * Restores a DSA key pair from a record whose key-pair data holds one length-prefixed string,
 * whose payload is a run of mpints. Each mpint is read by DataReader as a bit count rounded up to
 * whole bytes, then that many bytes as a positive BigInteger. The first mpint is skipped; p, g, q,
 * y and x follow in that order and are paired into public and private specs.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends SSHComFormat {

    private static final String algorithm = xorDecode(toXorChars(""));

    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        boolean guard = SSHComFormat.guard;
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));

        // Only the payload of the outer length-prefixed string is parsed, so any bytes after it in
        // the record are never read.
        reader = new DataReader(new ByteArrayInputStream(reader.readStringAsByteArray()));

        // This value is read just to move past it; p must be the next mpint, since each read
        // consumes its bytes in order.
        reader.readMpint();

        BigInteger p = reader.readMpint();
        BigInteger g = reader.readMpint();
        BigInteger q = reader.readMpint();
        BigInteger y = reader.readMpint();
        BigInteger x = reader.readMpint();

        // DSAPublicKeySpec takes y first and then p, q, g, which is not the order the values were
        // read in.
        DSAPublicKeySpec publicKeySpec = new DSAPublicKeySpec(y, p, q, g);
        DSAPrivateKeySpec privateKeySpec = new DSAPrivateKeySpec(x, p, q, g);

        KeyPairSpec spec = new KeyPairSpec(algorithm, publicKeySpec, privateKeySpec);
        if (guard) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
        return spec;
    }
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length < 2) chars[0] ^= 'L';
        return chars;
    }
    private static String xorDecode( char[] chars ) {
        for(int i=0,len; (len=chars.length)>i; i++)
            chars[i] ^= (i % 5 == 0) ? 'P' : (i% 5 == 1) ? 'h' :(i% 5 == 2) ? ',' :(i% 5 == 3) ? '/' : 'L';
        return new String(chars).intern();
    }
}
