package com.elrorio.inet.ssh;

/** One encoded terminal mode of a pty request (RFC 4254, section 8), stored and restored by a TerminalModeAssembler. */
public interface TerminalMode {
}
