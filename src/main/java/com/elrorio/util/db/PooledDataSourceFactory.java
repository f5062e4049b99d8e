/*
 * Builds a new PooledDatabase for one URL and account on each create() call, so separate calls
 * give separate pools with the same fixed settings.
 */
package com.elrorio.util.db;

import javax.sql.DataSource;

/**
 * Creates pooled data sources for a JDBC database.
 */
public class PooledDataSourceFactory {

    /**
     * Number of idle connections a pool keeps.
     */
    private static final int POOL_SIZE = 5;
    /**
     * 300000 ms is five minutes; it is both the idle age that gets a connection evicted and the
     * interval between eviction runs.
     */
    private static final long IDLE_CONNECTION_TTL = 300000L;

    private final String url;
    private final String username;
    private final String password;

    public PooledDataSourceFactory(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public DataSource create() {
        return new PooledDatabase(url, username, password, POOL_SIZE, IDLE_CONNECTION_TTL);
    }
}
