package com.elrorio.inet.mft.application.shell;

/**
 * A command read from the console; it calls back the visitor that handles its kind.
 */
public interface ShellCommand<V> {
    /**
     * V is the only visitor type this command accepts, and the compiler checks it.
     */
    void accept(V visitor, CommandParser parser);
}
