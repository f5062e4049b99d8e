/*
 * Writes a certificate chain to a stream owned by the caller, as each certificate's encoded bytes
 * in order with nothing between them, and leaves the stream open. When
 * KeyStoreWriter.stopOnFailure is set on entry, only the first certificate is written.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.Certificate;

public class RawCertificateChainWriter implements DataWriter<Certificate[]> {

    public void write(Certificate[] object, OutputStream target) throws IOException {
        boolean flipped = KeyStoreWriter.stopOnFailure;
        try {
            for (Certificate certificate : object) {
                target.write(certificate.getEncoded());
                if (flipped) break;
            }
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

}
