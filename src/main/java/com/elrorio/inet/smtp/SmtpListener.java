package com.elrorio.inet.smtp;

import java.util.EventListener;

/**
 * Receives the events of an {@link SmtpClient}.
 */
public interface SmtpListener extends EventListener {

    /**
     * Implementers must provide all four methods; none has a default body.
     */
    void commandSent(CommandEvent event);

    void connected(ConnectEvent event);

    void disconnected(DisconnectEvent event);

    void responseReceived(ResponseEvent event);
}
