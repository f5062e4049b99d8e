/*
 * Stores a KeyStore to a caller's stream with a password fixed at construction. It also holds the
 * static stopOnFailure flag that KeyStoreFile consults when trying its readers.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;

public class KeyStoreWriter implements DataWriter<KeyStore> {

    protected final char[] password;

    public KeyStoreWriter(String password) {
        this.password = password.toCharArray();
    }

    public void write(KeyStore keyStore, OutputStream out) throws IOException {
        try {
            keyStore.store(out, password);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Shared by every KeyStoreFile in the process: false lets read try all readers, true stops at
     * the first failure.
     */
    public static boolean stopOnFailure = false;
}
