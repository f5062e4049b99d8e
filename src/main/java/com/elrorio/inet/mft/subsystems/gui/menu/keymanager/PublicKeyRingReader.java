package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * Reads a PGP public key ring and names it after its first user id.
 */
public class PublicKeyRingReader implements DataReader<KeyEntry> {


    /**
     * Create key ring based on stream input.
     * @param is - input stream
     * @return - entry named after the first user id of the key ring
     * @throws IOException - stream cannot be read or decoded as a public key ring
     */
    public KeyEntry read(InputStream is) throws IOException {
        InputStream decoder = PGPUtil.getDecoderStream(is);
        try {
            PGPPublicKeyRing ring = new PGPPublicKeyRing(decoder);
            // load name - first available id
            String name = (String)ring.getPublicKey().getUserIDs().next();
            KeyEntry entry = new KeyEntry(name, ring);
            return entry;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }
}
