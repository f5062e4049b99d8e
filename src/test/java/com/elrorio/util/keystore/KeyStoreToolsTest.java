package com.elrorio.util.keystore;

import java.security.KeyStore;
import java.security.KeyStoreException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class KeyStoreToolsTest {

    @Test
    void storeCreatedWithPasswordIsEmptyAndReady() throws Exception {
        KeyStore store = KeyStoreTools.create("PKCS12", "secret", null);
        assertEquals("PKCS12", store.getType());
        assertEquals(0, store.size());
    }

    @Test
    void storeCreatedWithoutPasswordIsLeftForTheCallerToLoad() throws Exception {
        KeyStore store = KeyStoreTools.create("PKCS12", null);
        assertThrows(KeyStoreException.class, store::size);
        store.load(null, null);
        assertEquals(0, store.size());
    }
}
