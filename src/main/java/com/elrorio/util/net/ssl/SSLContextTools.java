package com.elrorio.util.net.ssl;

import com.elrorio.util.io.FileSource;
import com.elrorio.util.keystore.KeyStoreTools;

import java.io.File;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Utility for creating SSLContext instances.
 */
public class SSLContextTools {

    /**
     * Exception class to wrap all possible errors into
     */
    public static class CreationException extends Exception {

        /**
         * Created new instance of CreationException holding reference to cause
         *
         * @param cause cause of an exception
         */
        public CreationException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Default parameters that will be used when it's necessary to create a context
     */
    public static SSLParameters DEFAULT_PARAMETERS = SSLParameters.defaultParameters();

    private static final TrustManager[] TRUST_ALL_MANAGERS = new TrustManager[] { new NullTrustManager() };

    /**
     * Initializes default parameters with content taken from provided location. Parameters are taken from the file only
     * if the file is readable. If any error happens during reading, no parameters are initialized.
     *
     * @param location file with parameters
     */
    public static void initDefaultParameters(String location) {
        initDefaultParameters(new File(location));
    }

    /**
     * Initializes default parameters with content taken from provided file. Parameters are taken from the file only
     * if the file is readable. If any error happens during reading, no parameters are initialized.
     *
     * @param file file with parameters
     */
    public static void initDefaultParameters(File file) {
        try {
            SSLParametersFile parametersFile = new SSLParametersFile(new FileSource(file));
            if (parametersFile.readAllowed()) {
                DEFAULT_PARAMETERS = parametersFile.read();
            }
        } catch(Exception ex) {
            //that's bad, but let default parameters be
            Logger.getLogger(decodedStrings[1]).log(Level.WARNING, decodedStrings[2], ex);
        }
    }

    /**
     * Creates new SSLContext instance using the given key and certificates. Trust store or trust manager instance can be
     * a subject of consideration depending on the <code>ignoreCertificates</code> flag.
     *
     * @param protocol protocol for the context
     * @param privateKey private key to be placed in the context
     * @param localCertificates array of local certificates
     * @param caCertificates array of CA certificates to be put into the key store; may be null
     * @param parameters additional parameters used to create a context
     * @param ignoreCertificates switch indicating whether to ignore certificates.
     *        true - ignore status result of certificate verification made by <code>TrustManager</code>
     *        false - validate certificates according to trust manager's result
     * @return created context
     * @throws CreationException if any error occurred during creation, wrapping all reason into the exception
     */
    public static SSLContext createContext(
            String protocol,
            PrivateKey privateKey,
            Certificate[] localCertificates,
            Certificate[] caCertificates,
            SSLParameters parameters,
            boolean ignoreCertificates
    ) throws CreationException {
        try {
            KeyStore keyStore = createKeyStore(decodedStrings[0], privateKey, localCertificates, caCertificates, parameters.keystoreProvider);
            return createContext(protocol, keyStore, "", parameters, ignoreCertificates);
        } catch (CreationException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new CreationException(ex);
        }
    }

    /**
     * Creates new SSLContext instance using the given key store, password and parameters. Trust store or trust manager instance can be
     * a subject of consideration depending on the <code>ignoreCertificates</code> flag.
     *
     * @param protocol protocol for the context
     * @param keyStore keystore to be placed in the context
     * @param password password for the keystore
     * @param parameters additional parameters used to create a context
     * @param ignoreCertificates switch indicating whether to ignore certificates.
     *        true - ignore status result of certificate verification made by <code>TrustManager</code>
     *        false - validate certificates according to trust manager's result
     * @return created context
     * @throws CreationException if any error occurred during creation, wrapping all reason into the exception
     */
    public static SSLContext createContext(
            String protocol,
            KeyStore keyStore,
            String password,
            SSLParameters parameters,
            boolean ignoreCertificates
    ) throws CreationException {
        try {
            KeyManagerFactory keyManagerFactory = parameters.getKeyManagerFactory();
            keyManagerFactory.init(keyStore, password == null ? new char[0] : password.toCharArray());
            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

            TrustManager[] trustManagers = TRUST_ALL_MANAGERS;
            if (!ignoreCertificates) {
                TrustManagerFactory trustFactory = parameters.getTrustManagerFactory();
                trustFactory.init(keyStore);
                trustManagers = trustFactory.getTrustManagers();
            }

            SSLContext context = parameters.getContext(protocol);
            context.init(
                keyManagers,
                trustManagers,
                new SecureRandom()
            );

            return context;
        } catch (Exception ex) {
            throw new CreationException(ex);
        }
    }

    private static KeyStore createKeyStore(
            String alias,
            PrivateKey privateKey,
            Certificate[] localCertificates,
            Certificate[] caCertificates,
            String provider
    ) throws Exception {
        KeyStore keyStore = KeyStoreTools.create(decodedStrings[3], "", provider);
        keyStore.setKeyEntry(alias, privateKey, new char[0], localCertificates);

        for (int i = 0; caCertificates != null && i < caCertificates.length; i++) {
            keyStore.setCertificateEntry(Integer.toString(i), caCertificates[i]);
        }

        return keyStore;
    }

    private static final String[] decodedStrings = {
        decryptString(prepareChars("")),
        decryptString(prepareChars("")),
        decryptString(prepareChars("")),
        decryptString(prepareChars(""))
    };

    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 42;
        }
        return chars;
    }

    // Decodes the XOR-masked string constants.
    private static String decryptString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: chars[i] ^= 73; break;
                case 1: chars[i] ^= 80; break;
                case 2: chars[i] ^= 85; break;
                case 3: chars[i] ^= 37; break;
                default: chars[i] ^= 42;
            }
        }
        return new String(chars).intern();
    }
}
