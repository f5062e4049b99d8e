/*
 * Holds the settings for opening an authenticated connection and builds one in a fixed order.
 * createConnectionClient opens a TransportClient with the transport settings and runs a
 * ServiceRequest over it. It then runs a copy of the stored AuthenticationRequest for the given
 * user, and only wraps the transport in a ConnectionClient after both steps end without error. The
 * logger level and stream are shared state: their setters push them into whichever transport and
 * connection configurations are current at that moment. Configurations swapped in later do not
 * receive them until those setters run again.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.requests.UserDataBasedRequest;
import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionConfiguration;
import com.elrorio.inet.ssh.transport.ServiceRequest;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.transport.TransportConfiguration;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.Logger;

import java.io.IOException;
import java.io.PrintStream;

public class SshConfiguration {

    private volatile Logger.Level loggerLevel;
    private volatile PrintStream loggerStream;
    private volatile TransportConfiguration transportConfiguration;
    private volatile ConnectionConfiguration connectionConfiguration;
    private AuthenticationRequest authenticationRequest;

    /**
     * Defaults are logging off to standard output, new connection and transport configurations,
     * and a UserDataBasedRequest for authentication.
     */
    public SshConfiguration() {
        this.loggerLevel = Logger.Level.OFF;
        this.loggerStream = System.out;
        this.transportConfiguration = null;
        this.connectionConfiguration = new ConnectionConfiguration();
        this.authenticationRequest = new UserDataBasedRequest();
        this.transportConfiguration = new TransportConfiguration();
    }

    /**
     * Uses the given transport configuration instead of creating one; every other default matches
     * the no-argument constructor.
     */
    public SshConfiguration(TransportConfiguration transportConfiguration) {
        this.loggerLevel = Logger.Level.OFF;
        this.loggerStream = System.out;
        this.transportConfiguration = null;
        this.connectionConfiguration = new ConnectionConfiguration();
        this.authenticationRequest = new UserDataBasedRequest();
        this.transportConfiguration = transportConfiguration;
    }

    public Logger.Level getLoggerLevel() {
        return loggerLevel;
    }

    /**
     * Both sub-configurations must be non-null when this runs, because the level is forwarded to
     * each of them.
     */
    public void setLoggerLevel(Logger.Level level) {
        loggerLevel = level;
        transportConfiguration.setLoggerLevel(level);
        connectionConfiguration.setLoggerLevel(level);
    }

    public PrintStream getLoggerStream() {
        return loggerStream;
    }

    public void setLoggerStream(PrintStream loggerStream) {
        this.loggerStream = loggerStream;
        transportConfiguration.setLoggerStream(loggerStream);
        connectionConfiguration.setLoggerStream(loggerStream);
    }

    /**
     * Builds a new Logger from the current level and stream on every call.
     */
    public Logger createLogger() {
        return new Logger(loggerLevel, loggerStream);
    }

    public TransportConfiguration getTransportConfiguration() {
        return transportConfiguration;
    }

    /**
     * Rejects null through Assert. The new configuration does not get the logger level or stream
     * until setLoggerLevel or setLoggerStream is called again.
     */
    public void setTransportConfiguration(TransportConfiguration transportConfiguration) {
        Assert.notNull(transportConfiguration);
        this.transportConfiguration = transportConfiguration;
    }

    public ConnectionConfiguration getConnectionConfiguration() {
        return connectionConfiguration;
    }

    public void setConnectionConfiguration(ConnectionConfiguration connectionConfiguration) {
        this.connectionConfiguration = connectionConfiguration;
    }

    public AuthenticationRequest getAuthenticationRequest() {
        return authenticationRequest;
    }

    public void setAuthenticationRequest(AuthenticationRequest authenticationRequest) {
        Assert.notNull(authenticationRequest);
        this.authenticationRequest = authenticationRequest;
    }

    /**
     * Each call creates its own TransportClient. A service-request error becomes an IOException
     * through IOTools. An AuthenticationException is rethrown unchanged, and any other
     * authentication error becomes an IOException that keeps only its message.
     */
    public ConnectionClient createConnectionClient(ConnectionParameters connectionParameters, User user) throws IOException {
        TransportClient transportClient = new TransportClient(connectionParameters, transportConfiguration);


        ServiceRequest serviceRequest = new ServiceRequest();

        serviceRequest.setServiceName(STRINGS[1]);
        serviceRequest.setSession(transportClient);
        // The service request must finish without error before authentication starts on the same
        // transport.
        serviceRequest.run();
        if (serviceRequest.getError() != null) {
            throw IOTools.ioException(serviceRequest.getError());
        }


        // Works on a clone so the user, service name and session set below go onto the copy, and
        // the configured request stays a reusable template for later calls.
        AuthenticationRequest request = (AuthenticationRequest) authenticationRequest.clone();

        request.setUser(user);
        request.setServiceName(STRINGS[0]);
        request.setTransportSession(transportClient);

        request.run();

        Throwable error = request.getError();
        // Authentication failures keep their own type, so callers can tell them apart from
        // transport I/O errors.
        if (error instanceof AuthenticationException) {
            throw (AuthenticationException) error;
        }
        if (error != null) {
            throw new IOException(error.getMessage());
        }


        // Reached only when neither request reported an error.
        return new ConnectionClient(transportClient, connectionConfiguration);
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    // Reverses the XOR masking of the string constants.
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 0x05) {
                case 0:
                    chars[i] ^= 0x2E;
                    break;
                case 1:
                    chars[i] ^= 0x34;
                    break;
                case 2:
                    chars[i] ^= 0x6D;
                    break;
                case 3:
                    chars[i] ^= 0x41;
                    break;
                default:
                    chars[i] ^= 0x43;
                    break;
            }

        }
        return new String(chars).intern();
    }

    private static final String[] STRINGS = new String[]{decode(prepare("")), decode(prepare(""))};
}
