package com.elrorio.inet.scp.messages;

/** A message of the SCP protocol, read and written by MessageCodec. */
public interface Message {
}
