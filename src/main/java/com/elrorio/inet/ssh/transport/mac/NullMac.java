/*
 * Fits the "none" MAC into the javax.crypto.Mac API with an engine that ignores the key and the
 * input and outputs nothing, so callers can treat it like any other Mac.
 */
package com.elrorio.inet.ssh.transport.mac;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.spec.SecretKeySpec;

/** The "none" MAC: a MAC of length zero. */
public class NullMac extends Mac {

    public NullMac() {
        super(new MacSpi() {
            protected int engineGetMacLength() {
                return 0;
            }

            protected void engineInit(Key key, AlgorithmParameterSpec params) {
            }

            protected void engineUpdate(byte input) {
            }

            protected void engineUpdate(byte[] input, int offset, int len) {
            }

            protected byte[] engineDoFinal() {
                return new byte[0];
            }

            protected void engineReset() {
            }
        }, null, "none");
        // Mac refuses update and doFinal until it has been initialized, so the constructor
        // initializes it at once with a one-byte key that the engine ignores; the empty engineInit
        // cannot throw, so the catch only satisfies the checked exception.
        try {
            init(new SecretKeySpec(new byte[1], "none"));
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }
}
