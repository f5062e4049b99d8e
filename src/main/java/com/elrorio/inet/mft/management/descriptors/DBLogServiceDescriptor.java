/*
 * Holds the database connection settings for a log service: URL, credentials, connection pool size
 * and idle connection time-to-live. The setters check the URL and the two numeric limits, and the
 * full and copy constructors go through them. The no-arg constructor instead assigns the defaults
 * directly. Identity depends on the URL alone: equals and hashCode use only that field, so two
 * descriptors that differ only in credentials or pool settings count as equal and hash alike.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBLogServiceDescriptor implements LogServiceDescriptor {

    private String url;
    private String username;
    private String password;
    private int poolSize;
    private long idleConnectionTTL;

    private static final String[] labels =
            {
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars(""))
            };

    public DBLogServiceDescriptor(String url, String username, String password, int poolSize, long idleConnectionTTL) {
        setUrl(url);
        setUsername(username);
        setPassword(password);
        setPoolSize(poolSize);
        setIdleConnectionTTL(idleConnectionTTL);
    }

    /**
     * Defaults are an empty URL and credentials, a pool size of 5 and an idle TTL of 300000.
     * Because these skip the setters, the empty URL is not checked.
     */
    public DBLogServiceDescriptor() {
        url = "";
        username = "";
        password = "";
        poolSize = 5;
        idleConnectionTTL = 300000L;
    }

    /**
     * Copying through the full constructor re-applies each setter check to the other instance's
     * values.
     */
    public DBLogServiceDescriptor(DBLogServiceDescriptor descriptor) {
        this(descriptor.url, descriptor.username, descriptor.password, descriptor.poolSize, descriptor.idleConnectionTTL);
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
        // Zero passes this check, so an empty pool is accepted; only negatives fail, and labels[0]
        // is their message.
        Assert.greaterOrEqual(poolSize, 0L, labels[0]);
        this.poolSize = poolSize;
    }

    public long getIdleConnectionTTL() {
        return idleConnectionTTL;
    }

    public void setIdleConnectionTTL(long idleConnectionTTL) {
        // Unlike poolSize, zero is rejected here, so the smallest accepted TTL is 1.
        Assert.greater(idleConnectionTTL, 0L, labels[6]);
        this.idleConnectionTTL = idleConnectionTTL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DBLogServiceDescriptor that = (DBLogServiceDescriptor) o;

        // url is the only field compared, which keeps equals consistent with hashCode; it is
        // called directly with no null guard.
        return url.equals(that.url);

    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        // labels[2] has no value after it, so the password is left out; poolSize and the TTL
        // follow labels[5] and labels[3].
        return labels[4] + url + '\'' +
                labels[1] + username + '\'' +
                labels[2] +
                labels[5] + poolSize + labels[3] + idleConnectionTTL +
                '}';
    }

    private static char[] toChars(String str) {
        char[] c = str.toCharArray();
        if(c.length < 2) {
            c[0] ^= 6;
        }
        return c;
    }

    private static String decode(char[] c)
    {
        for(int i = 0, l = c.length; i < l; i++)
        {
            c[i] ^= ((i % 5) == 0 ? 126 : (i % 5) == 1 ? 89 : (i % 5) == 2 ? 120 : (i % 5) == 3 ? 105 : 6);
        }
        return new String(c).intern();
    }
}
