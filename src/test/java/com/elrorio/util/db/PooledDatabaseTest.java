/*
 * Measures connection reuse in PooledDatabase with a fake JDBC driver built from dynamic proxies.
 * The driver is registered with DriverManager before each test and removed after it. It counts
 * every connect call, so a test can tell whether a second getConnection reused the closed
 * connection or opened a new one.
 */
package com.elrorio.util.db;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PooledDatabaseTest {

    private final AtomicInteger opened = new AtomicInteger();
    private Driver driver;

    @BeforeEach
    void registerDriver() throws Exception {
        driver = (Driver) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Driver.class}, (proxy, method, args) -> {
            if (method.getName().equals("connect")) {
                opened.incrementAndGet();
                // The fake connection answers false to isClosed and isReadOnly, true to every
                // other boolean method, 0 to int methods and null otherwise, so a returned
                // connection looks open and usable.
                return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Connection.class},
                        (c, m, a) -> m.getReturnType() == boolean.class ? !m.getName().matches("isClosed|isReadOnly")
                                : m.getReturnType() == int.class ? 0 : null);
            }
            // Accepts only URLs starting with jdbc:test:, so DriverManager sends the pool's URL to
            // this driver.
            return method.getName().equals("acceptsURL") ? ((String) args[0]).startsWith("jdbc:test:")
                    : method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
        });
        DriverManager.registerDriver(driver);
    }

    @AfterEach
    void deregisterDriver() throws Exception {
        DriverManager.deregisterDriver(driver);
    }

    @Test
    void closedConnectionsAreKeptForReuseUpToThePoolSize() throws Exception {
        // Pool size 1 keeps the closed connection and hands it out again with no new connect. Size
        // 0 keeps none, so the second use opens one more.
        assertEquals(0, reopenedOnSecondUse(new PooledDatabase("jdbc:test:log", "user", "password", 1, 300000L)));
        assertEquals(1, reopenedOnSecondUse(new PooledDatabase("jdbc:test:log", "user", "password", 0, 300000L)));
    }

    private int reopenedOnSecondUse(PooledDatabase database) throws Exception {
        database.getConnection().close();
        int before = opened.get();
        database.getConnection().close();
        database.close();
        return opened.get() - before;
    }
}
