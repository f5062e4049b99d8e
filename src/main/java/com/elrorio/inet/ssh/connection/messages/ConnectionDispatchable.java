package com.elrorio.inet.ssh.connection.messages;

/** A message of the connection protocol that the connection hands to its dispatcher. */
public interface ConnectionDispatchable {

    /**
     * Channel messages route by recipient number through onSshMsgChannel; the others call their
     * own method.
     */
    void accept(ConnectionMessageDispatcher dispatcher);
}
