package com.elrorio.inet.mft.application.shell;

/**
 * Makes the command that a console line starting with its key stands for.
 */
public interface CommandHandler {
    String getKey();

    /**
     * Returns the raw ShellCommand type, so the visitor it expects depends on the command made.
     */
    ShellCommand createCommand(String arguments);
}
