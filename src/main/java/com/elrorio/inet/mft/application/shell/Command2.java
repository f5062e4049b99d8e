package com.elrorio.inet.mft.application.shell;

/**
 * A command made by one of the shell's named command factories.
 */
public interface Command2<V> extends ShellCommand<V> {
}
