/*
 * Null-tolerant close: a non-null connection is closed, and null is ignored.
 */
package com.elrorio.util.net;

public class ConnectionTools {

    public static void close(Connection connection) {
        if (connection != null) connection.close();
    }
}
