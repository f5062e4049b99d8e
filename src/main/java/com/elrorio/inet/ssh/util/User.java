package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;

/** The SSH user: name, password and the key pair for public key authentication. */
public class User {

    private String name;
    private String password;
    private KeyPair keyPair;

    public User(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public User(User user) {
        this(user.name, user.password);
        // The copy refers to the same KeyPair object; only the reference is copied.
        this.keyPair = user.keyPair;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    /** Loads the key pair from a private key file in any format that KeyPairAssembler reads. */
    public void setKeyPair(File privateKey, String passphrase) throws FormatException, IOException {
        // If reading fails, the exception leaves the old key pair in place.
        this.keyPair = new KeyPairAssembler().restoreKeyPair(privateKey, passphrase);
    }

    /** Loads the key pair from the text of a private key in any format that KeyPairAssembler reads. */
    public void setKeyPair(String privateKey, String passphrase) throws FormatException {
        // Same rule as for the file: a failure keeps the previous key pair.
        this.keyPair = new KeyPairAssembler().restoreKeyPair(privateKey, passphrase);
    }

    public String toString() {
        // Only the name, so printing a User never shows the password.
        return name;
    }
}
