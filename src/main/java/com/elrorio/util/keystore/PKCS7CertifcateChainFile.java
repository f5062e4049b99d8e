/*
 * Imports a certificate chain from a file by parsing it as a certification path with
 * CertificateFactory.generateCertPath and returning the path's certificates in path order. The
 * factory type defaults to the constant set in the static block, and the provider is used only
 * when it is a valid string. All accessors and the import method synchronize on the instance.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;

/**
 * Capable of importing a certificate chain from a <B>PKCS#7</B> encoded file.
 *
 * @see com.elrorio.util.keystore.CertificateChainImporter
 */
public class PKCS7CertifcateChainFile implements CertificateChainImporter {

    /**
     * Certificate factory type; setType rejects any value that Assert.isValidString refuses.
     */
    private String type;
    private String provider;
    private File file;

    public PKCS7CertifcateChainFile(String type, String provider, File file) {
        setType(type);
        setProvider(provider);
        setFile(file);
    }

    public PKCS7CertifcateChainFile(String type, File file) {
        this(type, null, file);
    }

    public PKCS7CertifcateChainFile(File file) {
        // Default type is constantString, which the static block sets when the class loads.
        this(constantString, file);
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
        // Opened before the try, so a missing file throws FileNotFoundException unwrapped, while
        // factory and parse errors go through IOTools.ioException.
        FileInputStream is = new FileInputStream(file);
        try {
            CertificateFactory factory = StringTools.isValidString(provider) ? CertificateFactory.getInstance(type, provider) :
                    CertificateFactory.getInstance(type);
            // generateCertPath with no encoding argument uses the factory's default cert path
            // encoding, and getCertificates keeps the path's order.
            List certificates = factory.generateCertPath(is).getCertificates();
            // The raw List needs a cast; the presized array is filled in place.
            return (Certificate[]) certificates.toArray(new Certificate[certificates.size()]);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(is);
        }
    }

    private static final String constantString;

    static {
        constantString = xorDecode(toCharBuffer(""));
    }

    private static char[] toCharBuffer(String str) {
        char[] buffer = str.toCharArray();
        if (buffer.length < 2)
            buffer[0] ^= 0x6F;
        return buffer;
    }

    private static String xorDecode(char[] ar) {
        for (int i = 0, len = ar.length; i < len; i++)
            ar[i] ^= (char) (i % 5 == 0 ? 0x71: i % 5 == 1 ? 0x05: i % 5 == 2 ? 0x5C: i % 5 == 3 ? 0x42: 0x6F);
        return new String(ar).intern();
    }
}
