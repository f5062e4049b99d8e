package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;

/** Receives the messages of the connection protocol (RFC 4254). */
public interface ConnectionMessageDispatcher {

    /** A message for the channel with the given local number. */
    void onSshMsgChannel(long recipientChannel, Message message);

    /**
     * A request from the peer to open a channel.
     */
    void onSshMsgChannelOpen(SshMsgChannelOpen message);

    /**
     * Handled by the connection itself rather than routed to a channel, as the requester waits for
     * it.
     */
    void onSshMsgChannelOpenConfirmation(SshMsgChannelOpenConfirmation message);

    void onSshMsgGlobalRequest(SshMsgGlobalRequest message);

    void onSshMsgRequestSuccess(SshMsgRequestSuccess message);

    void onSsgMsgRequestFailure(SshMsgRequestFailure message);
}
