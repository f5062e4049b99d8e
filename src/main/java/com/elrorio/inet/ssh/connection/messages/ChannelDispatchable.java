package com.elrorio.inet.ssh.connection.messages;

/** A message for one channel that the channel hands to its dispatcher. */
public interface ChannelDispatchable {

    /**
     * The message calls the dispatcher method for its own type, so receivers need no type switch.
     */
    void accept(ChannelMessageDispatcher dispatcher);
}
