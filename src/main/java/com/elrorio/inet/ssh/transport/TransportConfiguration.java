/*
 * Holds the settings a client transport reads: log level and stream, host key verifier and one
 * algorithm factory. A setter may run on a different thread than the code that reads the value, so
 * the replaceable fields are volatile. By default logging is OFF and goes to System.out.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;

/** Settings of the client transport: the algorithms offered, the host key verifier and the log. */
public class TransportConfiguration {

    private volatile Logger.Level loggerLevel = Logger.Level.OFF;
    private volatile PrintStream loggerStream = System.out;
    private volatile HostKeyVerifier hostKeyVerifier = new NullHostKeyVerifier();
    /**
     * Final, so every call to getAlgorithmFactory answers this same instance.
     */
    private final AlgorithmFactory algorithmFactory = new AlgorithmFactory();

    public void setLoggerLevel(Logger.Level loggerLevel) {
        this.loggerLevel = loggerLevel;
    }

    public void setLoggerStream(PrintStream loggerStream) {
        this.loggerStream = loggerStream;
    }

    /**
     * Each call builds a new SshLogger from the level and stream set at that moment, so loggers
     * made earlier keep their old settings.
     */
    public SshLogger createLogger() {
        return new SshLogger(loggerLevel, loggerStream);
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {
        Assert.notNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
    }

    public AlgorithmFactory getAlgorithmFactory() {
        return algorithmFactory;
    }
}
