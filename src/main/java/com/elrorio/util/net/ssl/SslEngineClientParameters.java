package com.elrorio.util.net.ssl;

import com.elrorio.util.ArrayTools;

import javax.net.ssl.SSLEngine;

/**
 * Client parameters used to configure SSLEngine.
 */
public class SslEngineClientParameters {

    /**
     * Enabled cipher suites.
     */
    public final String[] enabledCipherSuites;

    /**
     * Creates a set of client parameters using given cipher suite names.
     *
     * @param enabledCipherSuites cipher suite names.
     */
    public SslEngineClientParameters(String... enabledCipherSuites) {
        this.enabledCipherSuites = enabledCipherSuites;
    }

    /**
     * Sets up given SSL engine using current parameters.
     *
     * @param sslEngine SSL engine to be set up.
     */
    public void setup(SSLEngine sslEngine) {
        sslEngine.setUseClientMode(true);
        // null or empty keeps the engine's default cipher suites
        if (enabledCipherSuites != null && enabledCipherSuites.length > 0) {
            sslEngine.setEnabledCipherSuites(enabledCipherSuites);
        }
    }

    public String toString() {
        return decodedStrings[0] + ArrayTools.toString(enabledCipherSuites) + '}';
    }

    private static final String[] decodedStrings;
    static {
        String[] strs = new String[1];
        strs[0] = decryptString(prepareChars(""));
        decodedStrings = strs;
    }

    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 114;
        }
        return chars;
    }
    // Decodes the XOR-masked string constants.
    private static String decryptString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: chars[i] ^= 121; break;
                case 1: chars[i] ^= 70; break;
                case 2: chars[i] ^= 97; break;
                case 3: chars[i] ^= 3; break;
                default: chars[i] ^= 114;
            }
        }
        return new String(chars).intern();
    }
}
