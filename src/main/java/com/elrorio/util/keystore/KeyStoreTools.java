package com.elrorio.util.keystore;

import java.security.KeyStore;

/**
 * Helpers for {@link KeyStore}s.
 */
public class KeyStoreTools {

    /**
     * Returns a key store of the given type, from the given provider, or from the first
     * provider that has the type when <code>provider</code> is <code>null</code>.
     * It is not loaded yet.
     */
    public static KeyStore create(String type, String provider) throws Exception {
        // Throws KeyStoreException when no provider has the type, NoSuchProviderException for an
        // unknown provider name.
        return provider == null ? KeyStore.getInstance(type) : KeyStore.getInstance(type, provider);
    }

    /**
     * Returns a new, empty key store of the given type, protected by the given password.
     */
    public static KeyStore create(String type, String password, String provider) throws Exception {
        KeyStore store = create(type, provider);
        // Loading from a null stream is what makes the store usable; until then its entry methods
        // throw KeyStoreException.
        store.load(null, password == null ? null : password.toCharArray());
        return store;
    }
}
