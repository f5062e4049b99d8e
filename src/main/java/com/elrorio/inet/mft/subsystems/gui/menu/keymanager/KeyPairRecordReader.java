/*
 * Adapts a DataReader of KeyPair into one that yields KeyPairRecord, by reading through the
 * delegate and wrapping the result.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.keystore.KeyPairRecord;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;

public class KeyPairRecordReader implements DataReader<KeyPairRecord> {

    private final DataReader<KeyPair> delegate;

    public KeyPairRecordReader(DataReader<KeyPair> delegate) {
        Assert.notNull(delegate);
        this.delegate = delegate;
    }

    @Override
    public KeyPairRecord read(InputStream inputStream) throws IOException {
        // An IOException from the delegate propagates unchanged.
        KeyPair keyPair = delegate.read(inputStream);
        return new KeyPairRecord(keyPair);
    }
}
