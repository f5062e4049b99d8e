package com.elrorio.inet.mft.subsystems.management;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.AsyncConnector;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.Connector;
import com.elrorio.util.net.SyncMessageConnection;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.socket.SocketMessageAcceptor;
import com.elrorio.util.net.socket.SocketMessageConnector;

import java.util.concurrent.ExecutorService;

public class SocketConnectorFactory implements ConnectorFactory {

	private final int backlog;
	private final Integer receiveBufferSize;
	private final Integer sendBufferSize;
	private final ExecutorService engine;
	private final DataCodec<Message> messageCodec;

    private static final String[] encodedStrings = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

    public SocketConnectorFactory(int backlog, Integer receiveBufferSize, Integer sendBufferSize, ExecutorService engine, DataCodec<Message> messageCodec) {
		this.backlog = backlog;
		this.receiveBufferSize = receiveBufferSize;
		this.sendBufferSize = sendBufferSize;
		Assert.notNull(engine);
		this.engine = engine;
		Assert.notNull(messageCodec);
		this.messageCodec = messageCodec;
	}

	@Override
	public AsyncConnector<AsyncMessageConnection<Message>> createAcceptor(TransportAddress address, long timeout) {
		return new SocketMessageAcceptor<>(address, backlog, (int) timeout, receiveBufferSize, sendBufferSize, engine, messageCodec);
	}

	@Override
	public Connector<SyncMessageConnection<Message>> createConnector(ConnectionDescriptor connectionDescriptor) {
		return new SocketMessageConnector<>(connectionDescriptor, receiveBufferSize, sendBufferSize, messageCodec);
	}

	@Override
	public String toString() {
		return encodedStrings[2] + backlog + encodedStrings[0] + receiveBufferSize + encodedStrings[4] + sendBufferSize +
				encodedStrings[3] + engine + encodedStrings[1] + messageCodec + '}';
	}

    private static char[] toXorChars(String encodedString) {
        char[] charArray = encodedString.toCharArray();
        if (charArray.length < 2) {
            charArray[0] = (char) (charArray[0] ^ 0xa);
        }
        return charArray;
    }
    
    private static String xorDecode(char[] encodedChars) {
        char[] decodedChars = encodedChars;
        for (int i = 0, n = encodedChars.length; i < n; i++) {
            char c = decodedChars[i];
            char xorKey = 0;
            switch (i % 5) {
                case 0:
                    xorKey = '\u0014';
                    break;
                case 1:
                    xorKey = '\u0003';
                    break;
                case 2:
                    xorKey = 'j';
                    break;
                case 3:
                    xorKey = '0';
                    break;
                default:
                    xorKey = '\n';
                    break;

            }
            decodedChars[i] = (char) (c ^ xorKey);
        }
        return new String(decodedChars).intern();
    }
}
