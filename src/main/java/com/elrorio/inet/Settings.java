package com.elrorio.inet;

import java.io.IOException;

/**
 * Sets up the protection of a file transfer session: of its control connection, and of its data transfers.
 */
public abstract class Settings {

    /**
     * A single static flag shared by every Settings instance.
     */
    public static boolean flipped;

    /**
     * Sets up protection on the control connection.
     */
    public abstract void apply(LoggingMessageConnection connection, MessageWriter protectionHandler) throws IOException;

    /**
     * Gives the protection for one data transfer to the given host and port.
     */
    public abstract StreamWrapper dataTransferProtection(LoggingMessageConnection connection, KeyExchange2 keyExchanger,
                                                         String host, int port) throws IOException;
}
