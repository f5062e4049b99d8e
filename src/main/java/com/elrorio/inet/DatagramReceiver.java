/*
 * Reads one datagram from a socket into a packet, feeds its bytes to a data reader and returns the
 * decoded endpoint, tagged with the packet's source address. Every call reuses the same packet and
 * buffer, so concurrent receives would overwrite each other's data.
 */
package com.elrorio.inet;

import com.elrorio.util.io.ByteArrayInputStream;
import com.elrorio.util.io.DataReader;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class DatagramReceiver {
  private final DataReader<AbstractEndpoint> reader;
  private final DatagramPacket packet;
  private final ByteArrayInputStream buffer;

  public DatagramReceiver(DataReader<AbstractEndpoint> reader, int size) {
    this.reader = reader;
    // The socket drops any bytes of a datagram that do not fit in this array.
    packet = new DatagramPacket(new byte[size], size);
    buffer = new ByteArrayInputStream(new byte[] {});
  }

  public AbstractEndpoint receive(DatagramSocket socket) throws IOException {
    socket.receive(packet);
    // Only getLength bytes belong to this datagram; the rest of the array may still hold an
    // earlier one.
    buffer.put(packet.getData(), 0, packet.getLength());

    AbstractEndpoint ep = reader.read(buffer);
    // Overwrites whatever localAddress the reader set with the packet's source address.
    ep.localAddress = (InetSocketAddress) packet.getSocketAddress();

    return ep;
  }
}
