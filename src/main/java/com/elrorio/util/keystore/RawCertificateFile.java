/*
 * Reads and writes one certificate kept in a single file as its raw encoding, and parses it with a
 * CertificateFactory built from the configured type and, if one is set, a provider. The chain
 * import and export methods pass through to the single-certificate methods, so a chain read back
 * always has exactly one element. When a chain is written, only its first element is stored. The
 * accessors and the two file methods are synchronized on the instance, so a read or write uses a
 * consistent type, provider and file.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;

public class RawCertificateFile implements CertificateImporter, CertificateExporter, CertificateChainImporter,
        CertificateChainExporter {
    private String type;
    private String provider;
    private File file;
    /**
     * Type used by the one-argument constructor, computed once when the class is initialized.
     */
    private static final String defaultType = decryptString(prepareChars(""));

    /**
     * Each argument goes through its setter, so the same checks apply as for later changes: the
     * type must pass Assert.isValidString, the file must be non-null, and the provider may be
     * null.
     */
    public RawCertificateFile(String s, String s1, File file) {
        setType(s);
        setProvider(s1);
        setFile(file);
    }

    public RawCertificateFile(String s, File file) {
        this(s, null, file);
    }

    public RawCertificateFile(File file) {
        this(defaultType, file);
    }

    public synchronized String getType() {
        return type;
    }

    public synchronized void setType(String s) {
        Assert.isValidString(s);
        type = s;
    }

    public synchronized String getProvider() {
        return provider;
    }

    public synchronized void setProvider(String s) {
        // Any value is accepted; null, or a string that StringTools.isValidString rejects, makes
        // getCertificate look up the type without a provider.
        provider = s;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized CertificateRecord getCertificate() throws IOException {
        // The stream is opened before the try, so a missing file raises FileNotFoundException
        // directly and is not wrapped.
        FileInputStream fileinputstream = new FileInputStream(file);
        try {
            // The factory is created on every call, so a setType or setProvider call takes effect
            // on the next read.
            CertificateFactory certificatefactory = !StringTools.isValidString(provider) ?
                                                    CertificateFactory.getInstance(type) :
                                                    CertificateFactory.getInstance(type, provider);
            return new CertificateRecord(certificatefactory.generateCertificate(fileinputstream));
        } catch (Exception exception) {
            // An unknown type or provider, or unparsable bytes, are rethrown as the IOException
            // that IOTools.ioException builds.
            throw IOTools.ioException(exception);
        } finally {
            IOTools.close(fileinputstream);
        }
    }

    public synchronized void setCertificate(CertificateRecord certificaterecord) throws IOException {
        // Opening the stream truncates an existing file, and the bytes from getEncoded are written
        // without any text wrapping.
        FileOutputStream fileoutputstream = new FileOutputStream(file);
        try {
            fileoutputstream.write(certificaterecord.getCertificate().getEncoded());
        } catch (CertificateEncodingException certificateencodingexception) {
            // Only the encoding failure is converted; an IOException from the write itself
            // propagates as it is.
            throw IOTools.ioException(certificateencodingexception);
        } finally {
            IOTools.close(fileoutputstream);
        }
    }

    public Certificate[] getCertificateChain() throws IOException {
        return new Certificate[]{getCertificate().getCertificate()};
    }

    public void setCertificateChain(Certificate[] acertificate) throws IOException {
        // Only element 0 is stored and the rest are dropped; an empty array throws
        // ArrayIndexOutOfBoundsException before the file is touched.
        setCertificate(new CertificateRecord(acertificate[0]));
    }

    // XOR decoding of the obfuscated string constants
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x08;
        }
        return chars;
    }

    /**
     * The key cycles every five positions, so index 7 uses the same value as index 2, and the
     * result is interned.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char)(chars[i] ^ ((char)(i % 5 == 0 ? 0x17 : i % 5 == 1 ? 0x3E : i % 5 == 2 ? 0x14 : i % 5 == 3 ? 0x67 : 0x08)));
        }
        return new String(chars).intern();
    }
}
