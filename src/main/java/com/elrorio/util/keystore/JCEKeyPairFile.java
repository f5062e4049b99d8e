/*
 * Loads a private key and its certificate chain from a key store file and stores one back. The
 * type, optional provider, file, store password, alias, key password and chain are kept as
 * synchronized state. Both directions go through KeyStoreFile with a FileSource and a
 * JCEKeyStoreCodec built from the same type, provider and store password. getKeyPair saves the
 * chain it finds in the certificateChain field, and setKeyPair writes that field beside the
 * private key, so a read followed by a write keeps the chain; otherwise setCertificateChain must
 * be called before setKeyPair. Failures reach the caller as what IOTools.ioException returns.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.keystore.files.KeyStoreFile;
import com.elrorio.util.keystore.files.jce.JCEKeyStoreCodec;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class JCEKeyPairFile
    implements KeyPairImporter, KeyPairExporter {

    private String type;
    private String provider;
    private File file;
    private char[] password;
    private String alias;
    private char[] keyPassword;
    /**
     * Chain that setKeyPair writes with the private key; each getKeyPair replaces it, and it stays
     * null until that or setCertificateChain sets it.
     */
    private Certificate[] certificateChain;

    private final static String[] messages = new String[] {
        decrypt(toCharsKeyed("")),
        decrypt(toCharsKeyed(""))
    };

    /**
     * Both the store password and the key password start as empty arrays; the alias may be null,
     * and then getKeyPair uses the first key entry of the store.
     */
    public JCEKeyPairFile(String type, String provider, File file,
                          String alias) {

        setType(type);
        setProvider(provider);
        setFile(file);
        setPassword(new char[0]);
        setAlias(alias);
        setKeyPassword(new char[0]);
    }

    public JCEKeyPairFile(String type, File file, String alias) {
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

    public synchronized char[] getKeyPassword() {
        return keyPassword;
    }

    /**
     * Password of the private key entry itself, used by getKey and setKeyEntry; the store password
     * only opens the file.
     */
    public synchronized void setKeyPassword(char[] keyPassword) {
        Assert.notNull(keyPassword);

        this.keyPassword = keyPassword;
    }

    public synchronized Certificate[] getCertificateChain() {
        return certificateChain;
    }

    public synchronized void setCertificateChain(Certificate[] chain) {
        this.certificateChain = chain;
    }

    public synchronized KeyPairRecord getKeyPair() throws IOException {
        int loopBreakFlag = KeyPairRecord.loopBreakFlag;
        KeyPairRecord record;
        try {
            KeyStoreFile keyStore = new KeyStoreFile(
                new FileSource(file), new String(password),
                new JCEKeyStoreCodec(type, provider, new String(password))
            );

            KeyStore store = keyStore.read();
            // Resolves the entry: the configured alias, or the first key entry when none is set.
            String alias = getAlias(store);
            // The key is unlocked with keyPassword; if the entry's key is not a PrivateKey, the
            // ClassCastException is caught and wrapped like any other failure.
            PrivateKey privateKey = (PrivateKey)store.getKey(alias, keyPassword);
            // The chain is kept in the field as a side effect, so a later setKeyPair writes it
            // back unchanged.
            certificateChain = store.getCertificateChain(alias);
            // The public key comes from the first certificate of the chain; a null chain makes
            // this index throw NullPointerException, which the catch passes to
            // IOTools.ioException.
            record = new KeyPairRecord(new KeyPair(certificateChain[0].getPublicKey(), privateKey));
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
        if (loopBreakFlag != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return record;
    }

    public synchronized void setKeyPair(KeyPairRecord keyPair)
                throws IOException {
        int loopBreakFlag = KeyPairRecord.loopBreakFlag;
        // An alias and a chain are both required before anything is written; the chain comes from
        // setCertificateChain or an earlier getKeyPair.
        if (alias == null) {
            throw new IOException(messages[1]);
        }

        if (certificateChain == null) {
            throw new IOException(messages[0]);
        }

        try {
            KeyStore store = KeyStoreTools.create(type, "", provider);

            // Only the private half of keyPair is stored; the public key travels in the chain's
            // certificates, which is where getKeyPair takes it from.
            store.setKeyEntry(alias, keyPair.getPrivate(), keyPassword, certificateChain);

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
        if (AbstractEvent.flipped) {
            KeyPairRecord.loopBreakFlag = loopBreakFlag + 1;

        }
    }

    /**
     * A valid configured alias is returned without checking that the store contains it. Otherwise
     * aliases are scanned in enumeration order and the first key entry wins: with aliases ca
     * (certificate entry) and me (key entry) the result is me, and with no key entry it is null.
     */
    private String getAlias(KeyStore keyStore) throws KeyStoreException {
        int loopBreakFlag = KeyPairRecord.loopBreakFlag;
        if (StringTools.isValidString(alias)) {
            return alias;
        }

        for (Enumeration e = keyStore.aliases(); e.hasMoreElements();) {
            String alias = (String)e.nextElement();
            if (keyStore.isKeyEntry(alias)) {
                return alias;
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
            arr[0] ^= 3;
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
                    key = 33;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 3;
                    break;
            }
            cs1[k] = (char) (c ^ key);
        }
        return new String(cs).intern();
    }

}
