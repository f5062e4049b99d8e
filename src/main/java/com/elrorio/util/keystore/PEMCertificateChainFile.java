/*
 * Imports and exports a certificate chain as a text file. Reading opens the file, builds a
 * CertificateFactory for the configured type, using the provider only when it is a valid string,
 * and parses every certificate in the stream. Writing truncates the file and emits, for each
 * certificate, a header line, the Base64 of its encoded form and a footer line. Accessors and both
 * I/O methods synchronize on the instance, so a setter cannot swap type, provider or file during a
 * read or write.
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
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;

/**
 * Capable of importing/exporting a certificate chain from/to a <B>PEM</B> encoded plain text file.
 *
 * @see com.elrorio.util.keystore.CertificateChainImporter
 * @see com.elrorio.util.keystore.CertificateChainExporter
 */
public class PEMCertificateChainFile implements CertificateChainImporter, CertificateChainExporter {

    /**
     * Certificate factory type; setType rejects any value that Assert.isValidString refuses.
     */
    private String type;
    /**
     * Optional; when it is null or not a valid string, the factory comes from the default provider
     * lookup.
     */
    private String provider;
    private File file;

    public PEMCertificateChainFile(String type, String provider, File file) {
        setType(type);
        setProvider(provider);
        setFile(file);
    }

    public PEMCertificateChainFile(String type, File file) {
        this(type, null, file);
    }

    public PEMCertificateChainFile(File file) {
        // Default type is strings[0].
        this(strings[0], file);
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
    public synchronized Certificate[] getCertificateChain() throws IOException {
        // The stream is opened before the try, so a missing file throws FileNotFoundException
        // directly rather than through IOTools.ioException.
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
        try {
            CertificateFactory factory = StringTools.isValidString(provider) ? CertificateFactory.getInstance(type, provider) :
                    CertificateFactory.getInstance(type);
            Collection certificates = factory.generateCertificates(bis);
            // The raw Collection needs a cast; a presized array is passed so toArray fills it
            // rather than allocating another.
            return (Certificate[]) certificates.toArray(new Certificate[certificates.size()]);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(bis);
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void setCertificateChain(Certificate[] certificates) throws IOException {
        // FileWriter truncates the file at once, so a CertificateException part-way leaves only
        // the blocks written before it.
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        try {
            for (int i = 0; i < certificates.length; i++) {
                try {
                    // Each certificate is framed by strings[1] above and strings[2] below, with
                    // newLine giving the platform line separator.
                    writer.write(strings[1]);
                    writer.newLine();
                    writer.write(Base64Format.formatData(certificates[i].getEncoded()));
                    writer.newLine();
                    writer.write(strings[2]);
                    writer.newLine();
                } catch (CertificateException e) {
                    throw IOTools.ioException(e);
                }
                if (KeyPairRecord.loopBreakFlag != 0) {
                    break;
                }
            }
        } finally {
            // Closing flushes the buffered text; without it, output could stay in memory.
            IOTools.close(writer);
        }
    }

    private static final String[] strings = {xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer(""))};


      private static char[] toCharBuffer(String str) {
              char[] buffer = str.toCharArray();
              if (buffer.length < 2)
                      buffer[0] ^= 0x29;
              return buffer;
      }

      private static String xorDecode(char[] ar) {
              for (int i = 0, len = ar.length; i < len; i++)
                      ar[i] ^= (char) (i % 5 == 0 ? 0x0B: i % 5 == 1 ? 0x01: i % 5 == 2 ? 0x3C: i % 5 == 3 ? 0x7F: 0x29);
              return new String(ar).intern();
      }
    }
