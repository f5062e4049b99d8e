/*
 * Holds connection settings for a data store (a URL, user name, password, pool size and
 * idle-connection time-to-live) and checks each value through Assert in its setter. The full
 * constructor and the copy constructor send every value through those setters, while the
 * no-argument constructor assigns defaults directly. Equality and hashing rest on the URL alone.
 * toString joins the fields with label text held in STRINGS, which is built at class load by
 * passing each literal through toChars and then decode.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBStoreServiceDescriptor implements DatastoreServiceDescriptor  {

    private String url;
    private String username;
    private String password;
    private int poolSize;
    private long idleConnectionTTL;
    /**
     * Built once at class load; entries 0 and 1 are the messages for the idle-TTL and pool-size
     * checks, and entries 2 to 6 are spliced into toString.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    public DBStoreServiceDescriptor(String url, String username, String password, int poolSize, long idleConnectionTTL) {
        setUrl(url);
        setUsername(username);
        setPassword(password);
        setPoolSize(poolSize);
        setIdleConnectionTTL(idleConnectionTTL);
    }

    /**
     * Bypasses the setters, so the empty URL is never checked; pool size defaults to 5 and the TTL
     * to 5 * 60 * 1000 = 300000.
     */
    public DBStoreServiceDescriptor() {
        url = "";
        username = "";
        password = "";
        poolSize = 5;
        idleConnectionTTL = 5 * 60 * 1000L;
    }

    public DBStoreServiceDescriptor(DBStoreServiceDescriptor descriptor) {
        // Every copied field is checked again through the setters.
        this(descriptor.url,descriptor.username,descriptor.password,descriptor.poolSize,descriptor.idleConnectionTTL);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public void setPoolSize(int poolSize) {
        // Zero passes this check; only negative sizes are refused.
        Assert.greaterOrEqual(poolSize, 0L, STRINGS[1]);
        this.poolSize = poolSize;
    }

    public long getIdleConnectionTTL() {
        return idleConnectionTTL;
    }

    public void setIdleConnectionTTL(long idleConnectionTTL) {
        // Strictly greater than zero, so unlike the pool size a TTL of zero is refused.
        Assert.greater(idleConnectionTTL, 0L, STRINGS[0]);
        this.idleConnectionTTL = idleConnectionTTL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DBStoreServiceDescriptor that = (DBStoreServiceDescriptor) o;

        // Two descriptors with the same URL but different credentials or pool settings are equal,
        // matching hashCode.
        return url.equals(that.url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        // The password is left out of the text, and STRINGS[3] and STRINGS[2] are placed back to
        // back before the pool size.
        return STRINGS[5] + url + '\'' +
                STRINGS[6] + username + '\'' +
                STRINGS[3] + STRINGS[2] + poolSize +
                STRINGS[4] + idleConnectionTTL +
                '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only strings shorter than two characters get this extra XOR on their first character,
        // which decode then XORs again.
        if (chars.length < 2) {
            chars[0] ^= 7;
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the position modulo 5, e.g. index 7 gives 7 % 5 = 2 and key 35;
            // applying the same keys twice restores the input.
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
