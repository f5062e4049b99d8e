/*
 * Imports and exports a single certificate as a text file. Reading parses one certificate with a
 * CertificateFactory of the configured type, using the provider only when it is a valid string,
 * and wraps it in a CertificateRecord. Writing truncates the file and emits a header line, the
 * Base64 of the encoded certificate and a footer line. Accessors and I/O methods synchronize on
 * the instance, so settings cannot change mid-operation.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Capable of importing/exporting a certificate instance from/to a <B>PEM</B> encoded plain text file.
 *
 * @see com.elrorio.util.keystore.CertificateImporter
 * @see com.elrorio.util.keystore.CertificateExporter
 */
public class PEMCertificateFile implements CertificateImporter, CertificateExporter {

    /**
     * Certificate factory type; setType rejects any value that Assert.isValidString refuses.
     */
    private String type;
    private String provider;
    private File file;

    public PEMCertificateFile(String type, String provider, File file) {
        setType(type);
        setProvider(provider);
        setFile(file);
    }

    public PEMCertificateFile(String type, File file) {
        this(type, null, file);
    }

    public PEMCertificateFile(File file) {
        // Default type is strings[2].
        this(strings[2], file);
    }

    public synchronized String getType() {
        return type;
    }

    public synchronized void setType(String type) {
        Assert.isValidString(type);
        this.type = type;
    }

    public synchronized String getProvider() {
        return provider;
    }

    public synchronized void setProvider(String provider) {
        this.provider = provider;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized CertificateRecord getCertificate() throws IOException {
        // Opened before the try, so a missing file throws FileNotFoundException unwrapped; the
        // finally closes it on every later path.
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
        try {
            CertificateFactory factory = StringTools.isValidString(provider) ? CertificateFactory.getInstance(type, provider) :
                    CertificateFactory.getInstance(type);
            // generateCertificate parses one certificate from the stream; anything after it in the
            // file is not read.
            return new CertificateRecord(factory.generateCertificate(bis));
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(bis);
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void setCertificate(CertificateRecord record) throws IOException {
        // Opening the writer truncates the file, so an encoding failure below leaves at most the
        // header line.
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        try {
            // The header is strings[0] and the footer strings[1]; a reader of this file must look
            // for the same pair.
            writer.write(strings[0]);
            writer.newLine();
            writer.write(Base64Format.formatData(record.getCertificate().getEncoded()));
            writer.newLine();
            writer.write(strings[1]);
            writer.newLine();
        } catch (CertificateException e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(writer);
        }
    }

    private static final String[] strings = {xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")), xorDecode(toCharBuffer(""))};


      private static char[] toCharBuffer(String str) {
              char[] buffer = str.toCharArray();
              if (buffer.length < 2)
                      buffer[0] ^= 0x41;
              return buffer;
      }

      private static String xorDecode(char[] ar) {
              for (int i = 0, len = ar.length; i < len; i++)
                      ar[i] ^= (char) (i % 5 == 0 ? 0x7B: i % 5 == 1 ? 0x21: i % 5 == 2 ? 0x64: i % 5 == 3 ? 0x64: 0x41);
              return new String(ar).intern();
      }
    }
