package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.Channel;

import java.io.IOException;

/** Opens and prepares the channel that an SshConnection carries. */
public interface ChannelRequest {

    long getWindowSize();

    int getPacketSize();

    /**
     * Implementations open the channel and prepare it before returning it, as SessionRequest does.
     */
    Channel openChannel(ConnectionClient client) throws IOException;
}
