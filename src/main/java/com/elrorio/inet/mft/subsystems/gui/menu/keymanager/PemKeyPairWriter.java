/*
 * Writes a KeyPairEntry's key pair to a stream through PemKeyPairCodec, building the codec from
 * the characters of the entry's description.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.io.DataWriter;
import com.elrorio.util.keystore.files.PemKeyPairCodec;

import java.io.IOException;
import java.io.OutputStream;

public class PemKeyPairWriter implements DataWriter<KeyPairEntry> {

    public void write(KeyPairEntry target, OutputStream output) throws IOException {
        char[] description = target.description.toCharArray();
        PemKeyPairCodec codec = new PemKeyPairCodec(description);
        codec.write(target.keyPair.getKeyPair(), output);
    }
}
