/*
 * Adapts a reader of one certificate to the chain-reader interface by wrapping its result in a
 * one-element array.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;

public class SingleCertificateChainReader implements DataReader<Certificate[]> {

    private final DataReader<Certificate> certificateReader;


    public SingleCertificateChainReader(DataReader<Certificate> certificateReader) {
        Assert.notNull(certificateReader);
        this.certificateReader = certificateReader;
    }


    /**
     * Exceptions from the inner reader propagate unchanged. A null result yields an array holding
     * null, not a null array.
     */
    public Certificate[] read(InputStream sourceStream) throws IOException {
        Certificate certificate = certificateReader.read(sourceStream);
        return new Certificate[]{certificate};
    }
}
