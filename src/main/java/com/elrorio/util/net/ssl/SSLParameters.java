package com.elrorio.util.net.ssl;

import com.elrorio.util.Assert;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Holder of SSL parameters used to create TrustManagerFactory, KeyManagerFactory and SSLContext instances.
 * KeyManagerFactory.getInstance(algorithm), TrustManagerFactory.getInstance(algorithm),
 * SSLContext.getInstance(protocol) calls expect algorithm and protocol names.
 * These names list comes from providers. One can obtain the list of providers using
 * <br>
 * Security.getProviders()
 * <br>
 * call. Algorithm and protocol names are respectively specified in Java Cryptography Architecture and JSSE
 * reference guides.
 */
public class SSLParameters {

    /**
     * Default name of KeyManagerFactory/TrustManagerFactory algorithm
     */
    public static String DEFAULT_ALGORITHM = decryptString(prepareChars(""));

    /**
     * Default name of provider whose algorithms will be used for KeyManagerFactory and TrustManagerFactory purposes
     */
    public static String DEFAULT_PROVIDER = decryptString(prepareChars(""));

    /**
     * Default name of provider that will be used for KeyStore creation purposes
     */
    public static String DEFAULT_KEYSTORE_PROVIDER = null;

    /**
     * Gets parameters using default algorithms from default providers
     *
     * @return requested parameters
     */
    public static SSLParameters defaultParameters() {
        return new SSLParameters(
                DEFAULT_ALGORITHM,
                DEFAULT_PROVIDER,
                DEFAULT_KEYSTORE_PROVIDER
        );
    }

    /**
     * Name of KeyManagerFactory/TrustManagerFactory algorithm
     */
    public final String algorithm;

    /**
     * Name of provider whose algorithms will be used for KeyManagerFactory and TrustManagerFactory purposes
     */
    public final String provider;

    /**
     * Name of provider that will be used for KeyStore creation purposes
     */
    public final String keystoreProvider;

    /**
     * Creates a holder of SSL parameters with given settings
     *
     * @param algorithm algorithm for key manager and trust manager factories. Cannot be blank or null.
     * @param provider provider name whose algorithms will be used for KeyManagerFactory and
     *                 TrustManagerFactory purposes. Cannot be blank or null.
     * @param keystoreProvider provider name that will be used for KeyStore creation purposes.
     *                         Can be null if default provider should be used.
     */
    public SSLParameters(String algorithm, String provider, String keystoreProvider) {
        Assert.isValidString(provider);
        this.provider = provider;

        Assert.isValidString(algorithm);
        this.algorithm = algorithm;

        this.keystoreProvider = keystoreProvider;
    }

    /**
     * Creates new KeyManagerFactory using stored algorithm and provider
     *
     * @return created KeyManagerFactory
     * @throws Exception any error happened during creation of KeyManagerFactory
     */
    public KeyManagerFactory getKeyManagerFactory() throws Exception {
        return KeyManagerFactory.getInstance(algorithm, provider);
    }

    /**
     * Creates new TrustManagerFactory using stored algorithm and provider
     *
     * @return created TrustManagerFactory
     * @throws Exception any error happened during creation of TrustManagerFactory
     */
    public TrustManagerFactory getTrustManagerFactory() throws Exception {
        return TrustManagerFactory.getInstance(algorithm, provider);
    }

    /**
     * Creates new SSLContext with given protocol using stored provider
     *
     * @param protocol protocol used in SSLContext
     * @return created SSLContext
     * @throws Exception any error happened during creation of SSLContext
     */
    public SSLContext getContext(String protocol) throws Exception {
        return SSLContext.getInstance(protocol, provider);
    }

    @Override
    public String toString() {
        return decodedStrings[0] + algorithm + '\'' + decodedStrings[2] + provider + '\'' + decodedStrings[1] + keystoreProvider + '\'' + '}';
    }
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 8;
        }
        return chars;
    }
    // Decodes the XOR-masked string constants.
    private static String decryptString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: chars[i] ^= 3; break;
                case 1: chars[i] ^= 26; break;
                case 2: chars[i] ^= 89; break;
                case 3: chars[i] ^= 63; break;
                default: chars[i] ^= 8;
            }
        }
        return new String(chars).intern();
    }

    private static final String[] decodedStrings = {
        decryptString(prepareChars("")),
        decryptString(prepareChars("")),
        decryptString(prepareChars(""))
    };

}
