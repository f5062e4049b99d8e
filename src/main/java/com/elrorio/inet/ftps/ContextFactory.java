/*
 * Builds SSLContext instances from a protocol name, an algorithm name shared by the key and trust
 * manager factories, optional provider names and a key store type. setKeys and setCertificates
 * load key material from a key store file or take a ready KeyStore. They turn it into key managers
 * or trust managers and keep them in fields, and getContext then hands both arrays to a new
 * SSLContext. Provider names, store type and algorithm are read at the time of each call, so they
 * must be set before the setKeys or setCertificates calls they are meant to affect. Each provider
 * name is used only when StringTools.isValidString accepts it; otherwise the platform's default
 * provider lookup is used.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.FileInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Allows <code>SSLContext</code>'s to be built.
 */
public class ContextFactory {
    /**
     * Defaults used by the no-argument constructor; DEFAULT_TYPE is also the store type set by the
     * three-argument constructor.
     */
    protected static final String DEFAULT_PROTOCOL = decodeString(xorChars(""));
    protected static final String DEFAULT_ALGORITHM = decodeString(xorChars(""));
    protected static final String DEFAULT_PROVIDER = decodeString(xorChars(""));
    protected static final String DEFAULT_TYPE = decodeString(xorChars(""));

    protected String protocol;
    /**
     * One algorithm name serves both KeyManagerFactory in setKeys and TrustManagerFactory in
     * setCertificates, so the value must be valid for whichever of the two is used.
     */
    protected String algorithm;
    /**
     * Provider for KeyStore.getInstance in setStoreType, setKeys and setCertificates;
     * protocolProvider is used only by getContext and algorithmProvider only by the manager
     * factories.
     */
    protected String keystoreProvider;
    protected String protocolProvider;
    protected String algorithmProvider;

    protected String storeType;

    /**
     * Both arrays stay null until setKeys or setCertificates succeeds; SSLContext.init treats a
     * null array as a request for the installed default managers.
     */
    protected KeyManager[] keyManagers;
    protected TrustManager[] trustManagers;

    /**
     * Builds a TrustManagerFactory with the default algorithm and initialises it with a null
     * KeyStore, which makes JSSE use the platform's default trust store; the checked security
     * exception is rethrown unchecked as IllegalStateException.
     */
    protected static TrustManager[] getTrustAllManagers() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            return trustManagerFactory.getTrustManagers();
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Stores every argument as given with no validation; a bad name surfaces only later, when
     * setKeys, setCertificates or getContext wraps the lookup failure in FtpException.
     */
    public ContextFactory(String protocol, String algorithm, String keystoreProvider, String protocolProvider, String algorithmProvider, String storeType, KeyManager[] keyManagers, TrustManager[] trustManagers) {
        this.protocol = protocol;
        this.algorithm = algorithm;
        this.keystoreProvider = keystoreProvider;
        this.protocolProvider = protocolProvider;
        this.algorithmProvider = algorithmProvider;
        this.storeType = storeType;
        this.keyManagers = keyManagers;
        this.trustManagers = trustManagers;
    }

    /**
     * Leaves the keystore and algorithm providers null so the default provider lookups apply, and
     * starts with no key managers.
     */
    public ContextFactory(String protocol, String algorithm, String protocolProvider) {
        // null trust managers make the SSL context use the platform's default trust store
        this(protocol, algorithm, null, protocolProvider, null, DEFAULT_TYPE, null, null);
    }

    public ContextFactory() {
        this(DEFAULT_PROTOCOL, DEFAULT_ALGORITHM, null);
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getStoreType() {
        return storeType;
    }

    /**
     * Checks the type by asking for a KeyStore instance, through keystoreProvider when it is
     * valid, and assigns the field only if that lookup succeeds. Any failure becomes an
     * IllegalArgumentException whose message is strings[0] followed by the rejected type. Set
     * keystoreProvider first, because the check uses its current value.
     */
    public void setStoreType(String storeType) {
        Assert.notNull(storeType);
        try {
            if (StringTools.isValidString(keystoreProvider)) {
                KeyStore.getInstance(storeType, keystoreProvider);
            } else {
                KeyStore.getInstance(storeType);
            }
            this.storeType = storeType;
        } catch (Exception ex) {
            throw new IllegalArgumentException(strings[0] + storeType);
        }
    }

    /**
     * Loads the key store file at path with the given password, then initialises the key manager
     * factory with the same password to recover private keys, replacing keyManagers only when
     * every step succeeds. A null path or password, or an empty path, fails the Assert checks
     * before any I/O; any later failure is rethrown as FtpException carrying the cause's message
     * and the cause.
     */
    public void setKeys(String path, String password) throws FtpException {
        Assert.notNull(path);
        Assert.isTrue(path.length() > 0, strings[1]);
        Assert.notNull(password);
        try {
            KeyStore keyStore;
            if (StringTools.isValidString(keystoreProvider)) {
                keyStore = KeyStore.getInstance(storeType, keystoreProvider);
            } else {
                keyStore = KeyStore.getInstance(storeType);
            }
            KeyManagerFactory keyManagerFactory;
            if (StringTools.isValidString(algorithmProvider)) {
                keyManagerFactory = KeyManagerFactory.getInstance(algorithm, algorithmProvider);
            } else {
                keyManagerFactory = KeyManagerFactory.getInstance(algorithm);
            }
            // try-with-resources closes the file even when load throws, for example on a wrong
            // password.
            try (FileInputStream in = new FileInputStream(path)) {
                keyStore.load(in, password.toCharArray());
            }
            keyManagerFactory.init(keyStore, password.toCharArray());
            keyManagers = keyManagerFactory.getKeyManagers();
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Takes a KeyStore the caller has already loaded, and the password must unlock its keys. A
     * null password fails inside the try, so it also comes back as FtpException.
     */
    public void setKeys(KeyStore keyStore, String password) throws FtpException {
        try {
            KeyManagerFactory keyManagerFactory;
            if (StringTools.isValidString(algorithmProvider)) {
                keyManagerFactory = KeyManagerFactory.getInstance(algorithm, algorithmProvider);
            } else {
                keyManagerFactory = KeyManagerFactory.getInstance(algorithm);
            }
            keyManagerFactory.init(keyStore, password.toCharArray());
            keyManagers = keyManagerFactory.getKeyManagers();
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Uses the same lookups and file loading as setKeys, but the password is needed only to load
     * the store, since the trust manager factory takes the store without it. trustManagers is
     * replaced only on success.
     */
    public void setCertificates(String path, String password) throws FtpException {
        Assert.notNull(path);
        Assert.isTrue(path.length() > 0, strings[1]);
        Assert.notNull(password);
        try {
            KeyStore keyStore;
            if (StringTools.isValidString(keystoreProvider)) {
                keyStore = KeyStore.getInstance(storeType, keystoreProvider);
            } else {
                keyStore = KeyStore.getInstance(storeType);
            }
            TrustManagerFactory trustManagerFactory;
            if (StringTools.isValidString(algorithmProvider)) {
                trustManagerFactory = TrustManagerFactory.getInstance(algorithm, algorithmProvider);
            } else {
                trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
            }
            try (FileInputStream in = new FileInputStream(path)) {
                keyStore.load(in, password.toCharArray());
            }
            trustManagerFactory.init(keyStore);
            trustManagers = trustManagerFactory.getTrustManagers();
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    public void setCertificates(KeyStore keyStore) throws FtpException {
        try {
            TrustManagerFactory trustManagerFactory;
            if (StringTools.isValidString(algorithmProvider)) {
                trustManagerFactory = TrustManagerFactory.getInstance(algorithm, algorithmProvider);
            } else {
                trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
            }
            trustManagerFactory.init(keyStore);
            trustManagers = trustManagerFactory.getTrustManagers();
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Creates a new SSLContext on every call from the current protocol, provider and manager
     * fields, so later setKeys or setCertificates calls affect only contexts built afterwards;
     * lookup and init failures come back as FtpException.
     */
    public SSLContext getContext() throws FtpException {
        try {
            SSLContext sslContext;
            if (StringTools.isValidString(protocolProvider)) {
                sslContext = SSLContext.getInstance(protocol, protocolProvider);
            } else {
                sslContext = SSLContext.getInstance(protocol);
            }
            sslContext.init(keyManagers, trustManagers, new SecureRandom());
            return sslContext;
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    public String getAlgorithmProvider() {
        return algorithmProvider;
    }

    public void setAlgorithmProvider(String algorithmProvider) {
        this.algorithmProvider = algorithmProvider;
    }

    public String getKeystoreProvider() {
        return keystoreProvider;
    }

    public void setKeystoreProvider(String keystoreProvider) {
        this.keystoreProvider = keystoreProvider;
    }

    public String getProtocolProvider() {
        return protocolProvider;
    }

    public void setProtocolProvider(String protocolProvider) {
        this.protocolProvider = protocolProvider;
    }
private static char[]xorChars(String p){char[]chars=p.toCharArray();if(chars.length<2)chars[0]^=100;return chars;}
private static String decodeString(char[]chars){int len=chars.length;for(int i=0;len>i;i++){chars[i]=(char)(chars[i]^(i%5==0?98:i%5==1?46:i%5==2?63:i%5==3?6:100));}return new String(chars).intern();}

    /**
     * Message texts: index 0 prefixes the setStoreType error and index 1 is the message for an
     * empty path.
     */
    private static final String[] strings = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars("")),
    };
}
