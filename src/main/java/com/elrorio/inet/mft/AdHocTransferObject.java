/*
 * Record of one ad hoc shared file: its id, file path, relative address, optional password hash,
 * revoked flag, download count and an AdHocTransferLimits. Only a digest of the password's encoded
 * bytes is kept, and isAccessGranted recomputes that digest to compare. Equality and hash code use
 * the id alone, so objects with the same id count as the same transfer in sets and maps.
 */
package com.elrorio.inet.mft;

import com.elrorio.CallCounter;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.SuppressObfuscation;

import java.net.URI;
import java.util.Arrays;

@SuppressObfuscation
public class AdHocTransferObject {

    private String id;
    private String path;
    private URI address;
    private byte[] passwordHash;
    private boolean revoked;
    private long downloadCount;
    private AdHocTransferLimits limits;
    /**
     * transient and set only by the VirtualFile constructor, so it stays 0 when the object is
     * built through the no-arg constructor and setters.
     */
    private transient long size;

    /**
     * Passed to StringTools.encode as its second argument when a password is hashed.
     */
    private static final String encoding = decodeString(toXorChars(""));

    public AdHocTransferObject() {
        // id, path and address stay null until their setters run; the limits start as unlimited
        // downloads.
        setTransferLimits(new AdHocTransferLimits());
    }

    public AdHocTransferObject(String id, VirtualFile vf, URI address, AdHocTransferLimits transferLimits) {
        setId(id);
        setPath(vf.getPath());
        setTransferLimits(transferLimits);
        size = vf.getLength();
        Assert.notNull(address);
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Assert.notNull(path);
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public String getAddress() {
        // Returns an empty string, not null, when no address has been set.
        return address != null ? address.toASCIIString() : "";
    }

    public void setAddress(String address) {
        this.address = URI.create(address);
    }

    public URI getEntryPoint(URI baseAddress) {
        // URI.resolve joins the relative address onto the base; for example, base /share/ and
        // address abc give /share/abc.
        return baseAddress.resolve(address);
    }

    public void setPassword(char[] password) {
        // A null or empty password stores an empty array, which isEmptyPassword then reports as no
        // password.
        passwordHash = (password == null || password.length == 0) ? new byte[0] : computeHash(password);
    }
    
    public boolean isEmptyPassword() {
        return (passwordHash == null || passwordHash.length == 0);
    }

    public byte[] getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(byte[] passwordHash) {
        this.passwordHash = passwordHash;
    }

    public AdHocTransferLimits getTransferLimits() {
        return limits;
    }

    public void setTransferLimits(AdHocTransferLimits transferLimits) {
        Assert.notNull(transferLimits);
        limits = transferLimits;
    }

    public boolean isDeleteAfterTransfer() {
        // True only when the delete flag is on and the count has reached the maximum; for example,
        // max 2 with count 2 gives true.
        return limits.isDeleteAfterMaxDownloads() && downloadCount >= limits.getMaxDownloads();
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > limits.getExpirationDate().getTime();
    }

    public boolean isRevoked() {
        return revoked;
    }

    public void setRevoked(boolean revoked) {
        this.revoked = revoked;
    }

    public long getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }

    public boolean isAccessGranted(char[] password) {
        // A null hash grants access to anyone. A null password is compared as an empty array, so
        // it matches only the empty value that setPassword stores for a blank password.
        return (passwordHash == null || Arrays.equals(passwordHash, (password != null) ? computeHash(password) : new byte[0]));
    }

    private byte[] computeHash(char[] password) {
        // A new digest object is made on each call; the chars become a String and are encoded
        // before hashing.
        return new CallCounter().digest(StringTools.encode(new String(password), encoding));
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof AdHocTransferObject)) { return false; }
        AdHocTransferObject that = (AdHocTransferObject) o;
        return id.equals(that.id);
    }

    @Override
    public final int hashCode() {
        return id.hashCode();
    }

    private static char[] toXorChars(String str) {
        final char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ 31);
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final int mod = i % 5;
            final char xorChar;
            switch (mod) {
                case 0: xorChar = 29; break;
                case 1: xorChar = 48; break;
                case 2: xorChar = 1; break;
                case 3: xorChar = 15; break;
                default: xorChar = 31;
            }
            chars[i] = (char) (chars[i] ^ xorChar);
        }
        return new String(chars).intern();
    }
}
