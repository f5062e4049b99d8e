/*
 * Socket abstraction offering a timeout, connect and close, and the remote address. It also opens
 * a Session over an input or output stream, with or without an explicit id. Only the input
 * variants take a TransferThrottle.
 */
package com.elrorio.inet;

import com.elrorio.util.Time;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Socket facade
 */
public interface SocketManager {

    Time getTimeout();

    void setTimeout(Time timeout);

    void connect(InetSocketAddress address) throws IOException;

    void close();

    InetSocketAddress getRemoteAddress();

    Session openInput(InputStream stream, InetSocketAddress address, TransferThrottle androidQuirk);

    Session openOutput(OutputStream stream, InetSocketAddress serverAddress);

    Session openInputWithId(int id, InputStream stream, InetSocketAddress address, TransferThrottle androidQuirk);

    Session openOutputWithId(int id, OutputStream stream, InetSocketAddress address);
}
