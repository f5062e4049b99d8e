/*
 * Holds the log level and stream for a connection, defaulting to OFF and System.out. createLogger
 * reads the current values each time it is called, so a change affects only connections created
 * afterwards.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.util.Logger;

import java.io.PrintStream;

/** Settings of the connection protocol client: its log. */
public class ConnectionConfiguration {

    private volatile Logger.Level loggerLevel = Logger.Level.OFF;
    private volatile PrintStream loggerStream = System.out;

    public void setLoggerLevel(Logger.Level loggerLevel) {
        this.loggerLevel = loggerLevel;
    }

    public void setLoggerStream(PrintStream loggerStream) {
        this.loggerStream = loggerStream;
    }

    Logger createLogger() {
        return new Logger(loggerLevel, loggerStream);
    }
}
