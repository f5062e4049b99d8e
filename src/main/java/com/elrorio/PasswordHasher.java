package com.elrorio;

/**
 * Hashes passwords for storage (SHA-1).
 */
public class PasswordHasher extends Digest {
}
