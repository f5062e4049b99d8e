/*
 * Builds an RSA OpenPGP public key ring in memory and exports it with ArmoredPublicKeyRingWriter.
 * It then checks that the output starts with the ASCII-armor header and that parsing it back gives
 * exactly the same encoded bytes. The ring is made with Bouncy Castle, so the provider must be
 * registered before the generator asks for it by the name "BC".
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPUtil;
import org.junit.jupiter.api.Test;

class ArmoredPublicKeyRingWriterTest {

    @Test
    void anExportedPublicKeyRingIsArmoredAndReadsBackUnchanged() throws Exception {
        // Registering the provider must come first, because PGPKeyRingGenerator below looks it up
        // by the name "BC". Security.addProvider does nothing when the provider is already
        // installed, so repeated runs do no harm.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        PGPKeyPair pair = new PGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), new Date());
        // Only the public ring is used here. The passphrase and AES-128 setting apply only to the
        // secret ring the generator could also produce, and the positive certification binds the
        // user ID to the key.
        PGPPublicKeyRing ring = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, pair, "alice@example.org",
                SymmetricKeyAlgorithmTags.AES_128, "pw".toCharArray(), true, null, null, new SecureRandom(), "BC")
                .generatePublicKeyRing();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ArmoredPublicKeyRingWriter().write(ring, out);
        // The writer must produce text, not binary packets, so the US-ASCII output has to open
        // with the armor header line.
        assertTrue(out.toString("US-ASCII").startsWith("-----BEGIN PGP PUBLIC KEY BLOCK-----"));

        // PGPUtil.getDecoderStream detects the armor and removes it, so the ring parser sees
        // binary packets. Comparing getEncoded() of both rings shows the export lost and changed
        // nothing.
        PGPPublicKeyRing read = new PGPPublicKeyRing(PGPUtil.getDecoderStream(new ByteArrayInputStream(out.toByteArray())));
        assertArrayEquals(ring.getEncoded(), read.getEncoded());
    }
}
