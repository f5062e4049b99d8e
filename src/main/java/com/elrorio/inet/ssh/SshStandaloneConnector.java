/*
 * Each openConnection builds a new ConnectionClient from the configuration, parameters and user,
 * then lets the ChannelRequest open its channel in it. The client and channel become an
 * SshConnection that owns both. Host, port and timeout are read from and written to the shared
 * ConnectionParameters.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;

import java.io.IOException;

/** Opens a new SSH connection for each connection asked for, and the channel that the ChannelRequest describes in it. */
public class SshStandaloneConnector implements Connector {

    private final SshConfiguration configuration;
    private final ConnectionParameters connectionParameters;
    private final User user;
    private final ChannelRequest channelRequest;

    public SshStandaloneConnector(SshConfiguration configuration, ConnectionParameters connectionParameters, User user,
                                  ChannelRequest channelRequest) {
        this.configuration = configuration;
        this.connectionParameters = connectionParameters;
        this.user = user;
        this.channelRequest = channelRequest;
    }

    public Connection openConnection() throws IOException {
        ConnectionClient client = configuration.createConnectionClient(connectionParameters, user);
        try {
            Channel channel = channelRequest.openChannel(client);
            return new SshConnection(client, channel);
        } catch (IOException e) {
            // When the channel cannot be opened, the new SSH connection is closed before the
            // exception goes on, so the failed attempt leaves no client open.
            client.close();
            throw e;
        }
    }

    public String getAddress() {
        return connectionParameters.getHost();
    }

    public int getPort() {
        return connectionParameters.getPort();
    }

    public long getTimeout() {
        return connectionParameters.getSoTimeout();
    }

    /**
     * Changes the shared parameters, which each later openConnection passes to
     * createConnectionClient.
     */
    public void setTimeout(long milliseconds) {
        connectionParameters.setSoTimeout(milliseconds);
    }

    /** Each connection owns its SSH connection and closes it; the connector holds nothing to release. */
    public void close() {
    }
}
