/*
 * Holds the data behind one emailed file link: an id, the scheme, login, password and path used to
 * reach the file, the recipient, an expiration date, the file size and an optional hash of a
 * per-file password. The setters check their arguments through Assert before storing them, while
 * the eight-argument constructor assigns its values directly. A file password is never kept as
 * given: setFilePassword stores its hash, and isAccessGranted hashes the offered password the same
 * way and compares the bytes. Equality and hashCode depend only on the id.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.CallCounter;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.util.Arrays;
import java.util.Date;

public class EmailFileDescriptor {

    private String id;
    private String scheme;
    private String login;
    private String password;
    private String path;
    /**
     * Null or zero-length means the file has no password, as isPasswordProtected checks.
     */
    private byte[] filePasswordHash;
    private String recipient;
    private Date expirationDate;
    private long size;

    public EmailFileDescriptor() {
    }

    public EmailFileDescriptor(String id) {
        setId(id);
    }

    /**
     * No Assert checks run here, so any argument may be null; filePasswordHash stays null, so the
     * result is not password-protected until a hash is set.
     */
    public EmailFileDescriptor(String id, String scheme, String login, String password, String path, String recipient, Date expirationDate, long size) {
        this.id = id;
        this.scheme = scheme;
        this.login = login;
        this.password = password;
        this.path = path;
        this.recipient = recipient;
        this.expirationDate = expirationDate;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        Assert.isValidString(scheme);
        this.scheme = scheme;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        Assert.isValidString(login);
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Assert.isValidString(path);
        this.path = path;
    }

    public byte[] getFilePasswordHash() {
        return filePasswordHash;
    }

    public void setFilePasswordHash(byte[] filePasswordHash) {
        Assert.notNull(filePasswordHash);
        this.filePasswordHash = filePasswordHash;
    }

    public void setFilePassword(char[] password) {
        // An empty array stores a zero-length hash, which isPasswordProtected reads as
        // unprotected; a null array throws at the length check.
        setFilePasswordHash(password.length == 0 ? new byte[0] : computePasswordHash(password));
    }

    public boolean isPasswordProtected() {
        return filePasswordHash != null && filePasswordHash.length != 0;
    }

    public boolean isAccessGranted(char[] password) {
        Assert.notNull(password);
        // When unprotected, any password passes, even an empty one; otherwise the offered
        // characters are hashed with the same key and compared byte by byte.
        return !isPasswordProtected() || Arrays.equals(filePasswordHash, computePasswordHash(password));
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        Assert.isValidString(recipient);
        this.recipient = recipient;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
    }

    public boolean isExpired() {
        // The comparison is strict, so at exactly the expiration millisecond the link is not yet
        // expired; it throws if no expiration date was ever set.
        return System.currentTimeMillis() > expirationDate.getTime();
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;

        if (other == null || getClass() != other.getClass()) return false;

        EmailFileDescriptor that = (EmailFileDescriptor) other;

        // Only ids are compared, so two descriptors with the same id and different paths are
        // equal; a null id throws here and in hashCode.
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    private byte[] computePasswordHash(char[] password) {
        // The characters are copied into a String, encoded with encodingKey, and the encoded
        // result is hashed by CallCounter.
        return new CallCounter().hash(StringTools.encode(new String(password), encodingKey));
    }

    private static final String encodingKey = decodeString(decodeKey(""));

    // string constant decoding
    private static char[] decodeKey(String input) {
        char[] array = input.toCharArray();
        if (array.length < 2) {
            array[0] ^= 0x76;
        }
        return array;
    }

    private static String decodeString(char[] input) {
        // Each character is XORed in place with one of five keys, chosen by its position modulo 5,
        // and the result is interned.
        char key;
        int size = input.length;
        for (int i = 0; i < size; i++) {
            switch (i % 5) {
                case 0:
                    key = 'Z';
                    break;
                case 1:
                    key = '9';
                    break;
                case 2:
                    key = '{';
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 'v';
                    break;
            }
            input[i] ^= key;
        }
        return new String(input).intern();
    }

}
