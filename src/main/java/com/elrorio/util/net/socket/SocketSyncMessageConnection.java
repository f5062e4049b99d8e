/*
 * Message connection over a SocketRawConnection whose socket accessors pass straight through to
 * it. Replacing the socket here, as the SSL protector does, also rebinds the underlying streams.
 */
package com.elrorio.util.net.socket;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.SyncMessageConnectionImpl;

import java.io.IOException;
import java.net.Socket;

public class SocketSyncMessageConnection<M> extends SyncMessageConnectionImpl<M> implements SocketConnection {

	public SocketSyncMessageConnection(SocketRawConnection base, DataCodec<M> messageCodec) {
		super(base, messageCodec);
	}

	public Socket getSocket() {
		return ((SocketConnection)base).getSocket();
	}

	public void setSocket(Socket socket) throws IOException {
		((SocketConnection)base).setSocket(socket);
	}
}
