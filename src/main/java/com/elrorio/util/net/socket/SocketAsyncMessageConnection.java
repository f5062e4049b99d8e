/*
 * Exposes the socket under a message connection by casting the base connection to
 * SocketConnection, so the socket can be read or replaced beneath the message layer.
 */
package com.elrorio.util.net.socket;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.AsyncMessageConnectionImpl;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

public class SocketAsyncMessageConnection<M> extends AsyncMessageConnectionImpl<M> implements SocketConnection {

	public SocketAsyncMessageConnection(SocketRawConnection base, DataCodec<M> messageCodec, ExecutorService engine) {
		super(base, messageCodec, engine);
	}

	public Socket getSocket() {
		return ((SocketConnection)base).getSocket();
	}

	/**
	 * Swapping the socket here changes what the message layer reads from and writes to.
	 */
	public void setSocket(Socket socket) throws IOException {
		((SocketConnection)base).setSocket(socket);
	}
}
