/*
 * Adapts a KeyPair DataWriter to KeyPairEntry values: write unwraps the entry's key pair and
 * passes it with the stream to the wrapped writer, which does all encoding; its IOExceptions
 * propagate unchanged.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.io.DataWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPair;

public class KeyPairDataWriter implements DataWriter<KeyPairEntry> {

    private final DataWriter<KeyPair> keyPairWriter;

    public KeyPairDataWriter( DataWriter<KeyPair> keyPairWriter ) {
        this.keyPairWriter = keyPairWriter;
    }

    public void write( KeyPairEntry keyPairEntry, OutputStream outputStream ) throws IOException {
        keyPairWriter.write(keyPairEntry.keyPair.getKeyPair(), outputStream);
    }
}
