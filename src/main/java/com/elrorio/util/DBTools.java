package com.elrorio.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

/**
 * Management utility to aid in the use of database resources
 */
public final class DBTools {

    private DBTools() {
    }

    /**
     * Initializes the specified driver class name
     * @param driver Driver class name to load
     */
    public static void initDriver(String driver) {
        try {
            Class.forName(driver);
        } catch (Throwable t) {
            throw new IllegalArgumentException(t.getMessage());
        }
    }

    /**
     * Creates a Connection using the specified credentials
     * @param url The JDBC URL to connect to
     * @param user  The user to connect with
     * @param password  The password to use
     * @return A Connection to the specified database
     * @throws java.sql.SQLException If an error occurs when retrieving the Connection
     */
    public static Connection getConnection(String url, String user, String password) throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }

    /**
     * Closes the specified connection and logs any resulting error
     * @param c A database Connection
     */
    public static void close(Connection c) {
        if (c == null) return;
        try {
          c.close();
        } catch (Throwable t) {
          logError(messageTable[1], t);
        }
    }

    /**
     * Closes the specified Statement and logs any resulting error
     * @param s A database Statement
     */
    public static void close(Statement s) {
        if (s == null) return;
        try {
          s.close();
        } catch (Throwable t) {
          logError(messageTable[2], t);
        }
    }

    /**
     * Closes the specified ResultSet
     * @param rs A database ResultSet
     */
    public static void close(ResultSet rs) {
        if (rs == null) return;
        try {
          rs.close();
        } catch (Throwable t) {
          logError(messageTable[0], t);
        }
    }

    /**
     * Rolls back the specified connection
     * @param c A database connection
     */
    public static void rollback(Connection c) {
        if (c == null) return;
        try {
          c.rollback();
        } catch (Throwable t) {
          logError(messageTable[3], t);
        }
    }

    /**
     * Closes the specified result set, statement and connection all at once while logging
     * any exceptions during the shutdown sequence
     * @param rs A database result set
     * @param s A statement
     * @param c A connection
     */
    public static void close(ResultSet rs, Statement s, Connection c) {
        close(rs);
        close(s);
        close(c);
    }

    private static void logError(String message, Throwable t) {
        java.util.logging.Logger.getLogger(messageTable[4]).log(Level.WARNING, message, t);
    }

    private static final String[] messageTable = {
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars(""))
    };
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 27;
        }
        return chars;
    }
    private static String decodeToString(char[] charArray) {
        int length = charArray.length;
        for (int i = 0; i < length; i++) {
            charArray[i] = ((char) (charArray[i] ^ ((i % 5) == 0 ? 26 : ((i % 5) == 1 ? 117 : ((i % 5) == 2 ? 78 : ((i % 5)==3?87:27))))));
        }
        return new String(charArray).intern();
    }
}
