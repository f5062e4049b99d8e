package com.elrorio.util.db;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * Data source that keeps up to <code>poolSize</code> idle connections to a JDBC database,
 * and closes those left idle longer than <code>idleConnectionTTL</code> milliseconds.
 */
public class PooledDatabase extends BasicDataSource {

    public PooledDatabase(String url, String username, String password, int poolSize, long idleConnectionTTL) {
        setUrl(url);
        setUsername(username);
        setPassword(password);
        // In DBCP2, -1 means no limit on open connections.
        setMaxTotal(-1);
        setMaxIdle(poolSize);
        // Connections idle longer than the TTL become eligible for eviction.
        setMinEvictableIdleTimeMillis(idleConnectionTTL);
        // The evictor runs once per TTL, so with 300000 an idle connection can live almost ten
        // minutes.
        setTimeBetweenEvictionRunsMillis(idleConnectionTTL);
    }
}
