/*
 * Restores an RSA key pair from a record whose key-pair data holds one length-prefixed string.
 * Three mpints are read from that string: public exponent, private exponent and modulus. They are
 * built into a public spec and a private spec that share the modulus. No CRT parameters are read,
 * so the private spec holds only the modulus and the private exponent.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends SSHComFormat {

    private static final String algorithm = xorDecode(toXorChars(""));

    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        boolean guard = SSHComFormat.guard;
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));

        // Only the inner string's payload is parsed; trailing bytes in the record are not read.
        reader = new DataReader(new ByteArrayInputStream(reader.readStringAsByteArray()));

        // The read order is fixed: public exponent, private exponent, then modulus; swapping reads
        // would mix up the values.
        BigInteger publicExponent = reader.readMpint();
        BigInteger privateExponent = reader.readMpint();
        BigInteger modulus = reader.readMpint();

        // Both RSA spec constructors take the modulus first, unlike the order the values were read
        // in.
        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
        RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(modulus, privateExponent);

        KeyPairSpec spec = new KeyPairSpec(algorithm, publicKeySpec, privateKeySpec);
        if (AbstractEvent.flag) {
            SSHComFormat.guard = !guard;
        }
        return spec;
    }    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length < 2) chars[0] ^= '\b';
        return chars;
    }
    private static String xorDecode( char[] chars ) {
        for(int i=0,len; (len=chars.length)>i; i++)
            chars[i] ^= (i % 5 == 0) ? 'G' : (i% 5 == 1) ? 'R' :(i% 5 == 2) ? '!' :(i% 5 == 3) ? ' ' : '\b';
        return new String(chars).intern();
    }
}
