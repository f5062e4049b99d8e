package com.elrorio.util.keystore;

import java.security.KeyStore;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class KeyStoreToolsTest {

    @Test
    void storeCreatedWithPasswordIsEmptyAndReady() throws Exception {
        KeyStore store = KeyStoreTools.create("PKCS12", "secret", null);
        assertEquals("PKCS12", store.getType());
        assertEquals(0, store.size());
    }
}
