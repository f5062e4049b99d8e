/*
 * Serializes a PGP public key ring as ASCII-armored text onto the given stream, by wrapping that
 * stream in Bouncy Castle's ArmoredOutputStream.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.io.DataWriter;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPPublicKeyRing;

/**
 * Writes a public key ring in ASCII armor.
 */
public class ArmoredPublicKeyRingWriter implements DataWriter<PGPPublicKeyRing> {

    @Override
    public void write(PGPPublicKeyRing keyRing, OutputStream outputStream) throws IOException {
        ArmoredOutputStream armoredOutputStream = new ArmoredOutputStream(outputStream);
        try {
            // Encoding goes through the wrapper, so the caller's stream receives armored text
            // rather than raw binary packets.
            keyRing.encode(armoredOutputStream);
        } finally {
            // Closing the wrapper writes the armor trailer; because this sits in finally, the
            // close runs even when encoding throws.
            armoredOutputStream.close();
        }
    }
}
