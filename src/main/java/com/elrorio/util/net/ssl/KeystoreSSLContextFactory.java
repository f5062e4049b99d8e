package com.elrorio.util.net.ssl;

import com.elrorio.util.io.DataFile;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;

/**
 * Creates SSL contexts from the keys and certificates of a key store file, with the SSL
 * parameters of a parameters file, or the default parameters when that file can't be read.
 */
public class KeystoreSSLContextFactory implements SSLContextFactory {

    private final String protocol;
    private final DataFile<KeyStore> keyStoreFile;
    private final String password;
    private final DataFile<SSLParameters> parametersFile;
    private final boolean ignoreCertificates;

    public KeystoreSSLContextFactory(String protocol, DataFile<KeyStore> keyStoreFile, String password,
                                     DataFile<SSLParameters> parametersFile, boolean ignoreCertificates) {
        this.protocol = protocol;
        this.keyStoreFile = keyStoreFile;
        this.password = password;
        this.parametersFile = parametersFile;
        this.ignoreCertificates = ignoreCertificates;
    }

    /**
     * Both files are read anew on each call, so each new context reflects their current content.
     */
    public SSLContext create() throws Exception {
        // Parameters fall back to the defaults when reading the file isn't allowed; the key store
        // file has no such fallback.
        SSLParameters parameters = parametersFile.readAllowed() ? parametersFile.read() : SSLContextTools.DEFAULT_PARAMETERS;
        return SSLContextTools.createContext(protocol, keyStoreFile.read(), password, parameters, ignoreCertificates);
    }
}
