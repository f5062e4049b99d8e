/*
 * Callback interface for the messages of one channel. Each ChannelDispatchable message's accept
 * method calls exactly one of these methods; for example, SshMsgChannelSuccess calls
 * onSshMsgChannelSuccess.
 */
package com.elrorio.inet.ssh.connection.messages;

/** Receives the messages of one channel (RFC 4254, section 5). */
public interface ChannelMessageDispatcher {

    void onSshMsgChannelData(SshMsgChannelData message);

    void onSshMsgChannelEof(SshMsgChannelEof message);

    void onSshMsgChannelExtendedData(SshMsgChannelExtendedData message);

    void onSshMsgChannelRequest(SshMsgChannelRequest message);

    void onSshMsgChannelFailure(SshMsgChannelFailure message);

    void onSshMsgChannelSuccess(SshMsgChannelSuccess message);

    void onSshMsgChannelWindowAdjust(SshMsgChannelWindowAdjust message);

    void onSshMsgChannelClose(SshMsgChannelClose message);
}
