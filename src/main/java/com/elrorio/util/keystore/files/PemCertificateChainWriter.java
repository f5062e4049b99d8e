/*
 * Writes a certificate chain to one stream by handing each certificate, in array order, to a
 * PemCertificateWriter. Any failure leaves as an IOException.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.Certificate;

public class PemCertificateChainWriter implements DataWriter<Certificate[]> {

  private final DataWriter<Certificate> certificateWriter = new PemCertificateWriter();

  /**
   * The output stream is not closed here, so the caller owns it.
   */
  public void write(Certificate[] data, OutputStream output) throws IOException {
    boolean stopOnFailure = KeyStoreWriter.stopOnFailure;
    try {
      for (Certificate cert : data) {
        certificateWriter.write(cert, output);
        //noinspection ConstantConditions
        if (stopOnFailure) {
          break;
        }
      }
    } catch (Exception e) {
      throw IOTools.ioException(e);
    }
  }
}
