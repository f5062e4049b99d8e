/*
 * Reads one certificate from a key store file and writes a certificate into one, keeping the store
 * type, optional provider, file, store password and alias as synchronized state. Both directions
 * build a KeyStoreFile over a FileSource for the file, with a JCEKeyStoreCodec made from the same
 * type, provider and password. Because both sides use the same settings, a file written here can
 * be read back with them. Reading takes the certificate under the alias when one is set, otherwise
 * the first certificate found; writing requires an alias. Failures reach the caller as what
 * IOTools.ioException returns.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.keystore.files.KeyStoreFile;
import com.elrorio.util.keystore.files.jce.JCEKeyStoreCodec;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class JCECertificateFile
    implements CertificateImporter, CertificateExporter {

    private String type;
    private String provider;
    private File file;
    private char[] password;
    private String alias;

    /**
     * Error texts: index 0 is thrown by getCertificate() when no certificate is found, index 1 by
     * setCertificate when the alias is null.
     */
    private final static String[] messages = new String[] {
        decrypt(toCharsKeyed("")),
        decrypt(toCharsKeyed(""))
    };

    /**
     * The store password starts as an empty array and the alias may be null, which makes
     * getCertificate scan for the first certificate; the setters run here, so their checks also
     * apply to these arguments.
     */
    public JCECertificateFile(String type, String provider, File file, String alias) {
        setType(type);
        setProvider(provider);
        setFile(file);
        setPassword(new char[0]);
        setAlias(alias);
    }

    public JCECertificateFile(String type, File file, String alias) {
        this(type, null, file, alias);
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

    public synchronized char[] getPassword() {
        return password;
    }

    /**
     * Keeps the caller's array itself, not a copy, and getPassword hands back that same array;
     * each read or write turns it into a new String only at call time.
     */
    public synchronized void setPassword(char[] password) {
        Assert.notNull(password);

        this.password = password;
    }

    public synchronized String getAlias() {
        return alias;
    }

    public synchronized void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Any exception in the block, including the IOException raised for a missing certificate, is
     * passed to IOTools.ioException and the result is thrown.
     */
    public synchronized CertificateRecord getCertificate() throws IOException {
        try {
            KeyStoreFile keyStore = new KeyStoreFile(
                new FileSource(file), new String(password),
                new JCEKeyStoreCodec(type, provider, new String(password))
            );

            Certificate certificate = getCertificate(keyStore.read());

            if (certificate == null) {
                throw new IOException(messages[0]);
            }

            return new CertificateRecord(certificate);
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public synchronized void setCertificate(CertificateRecord certificate)
                throws IOException {

        // Writing needs a named entry; only null is rejected here, so an empty alias is passed on
        // to setCertificateEntry.
        if (alias == null) {
            throw new IOException(messages[1]);
        }

        try {
            // A store is built from KeyStoreTools.create with the type, password and provider, and
            // the certificate is put under the alias. The store is then written to the file with
            // the same codec settings that getCertificate reads with.
            KeyStore store = KeyStoreTools.create(type, new String(password),
                                                  provider);

            store.setCertificateEntry(alias, certificate.getCertificate());

            KeyStoreFile storeFile =
                new KeyStoreFile(
                    new FileSource(file), new String(password),
                    new JCEKeyStoreCodec(type, provider, new String(password))
                );

            storeFile.write(store);
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * A set alias is looked up directly, and its result, even null, is returned without falling
     * back to a scan. With no alias, and aliases x and y where only y yields a certificate, y's
     * certificate is returned; when none yields one, the result is null.
     */
    private Certificate getCertificate(KeyStore keyStore)
                throws KeyStoreException {

        int loopBreakFlag = KeyPairRecord.loopBreakFlag;
            if (StringTools.isValidString(alias)) {
            return keyStore.getCertificate(alias);
        }

        // Otherwise return the first certificate found in the key store.

        for (Enumeration e = keyStore.aliases(); e.hasMoreElements();) {
            Certificate certificate =
                keyStore.getCertificate((String)e.nextElement());

            if (certificate != null) {
                return certificate;
            }

            if (loopBreakFlag != 0) {
                break;
            }
        }

        return null;
    }

    private static char[] toCharsKeyed(String s) {
        char[] arr = s.toCharArray();
        if (arr.length < 2)
            arr[0] ^= 0x5F;
        return arr;
    }

    private static String decrypt(char[] cs) {
        char[] cs1 = cs;
        int i = cs1.length;
        int j = i;
        for (int k = 0; j > k; k++) {
            char c = cs1[k];
            int key;
            switch (k % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 95;
                    break;
            }
            cs1[k] = (char) (c ^ key);
        }
        return new String(cs).intern();
    }
}
