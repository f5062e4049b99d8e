package com.elrorio.util.net.socket;

import com.elrorio.util.net.Connection;

import java.io.IOException;
import java.net.Socket;

/**
 * A connection over a socket, which may be replaced, e.g. by an SSL socket over it.
 */
public interface SocketConnection extends Connection {

    /**
     * The socket currently in use, which changes after setSocket.
     */
    Socket getSocket();

    void setSocket(Socket socket) throws IOException;
}
