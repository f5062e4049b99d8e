/*
 * Serializes an endpoint with the supplied writer into a reusable byte buffer and sends those
 * bytes as one UDP packet to the endpoint's remote address. The buffer and packet are created once
 * and reused by every send, so one instance must not be shared by concurrent senders.
 */
package com.elrorio.inet;

import com.elrorio.util.io.ByteArrayOutputStream;
import com.elrorio.util.io.DataWriter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class DatagramSender
{
    public DatagramSender(DataWriter<AbstractEndpoint> writer, int bufferSize)
    {
        this.writer = writer;
        buffer = new ByteArrayOutputStream(bufferSize);
        // Empty placeholder data; send replaces the data and the address before each transmission.
        packet = new DatagramPacket(new byte[]{}, 0);
    }


    public void send(AbstractEndpoint endpoint, DatagramSocket socket) throws IOException
    {
        // Reset so bytes from the previous send do not precede this endpoint's data.
        buffer.reset();
        writer.write(endpoint, buffer);
        // Length comes from size() because the array returned by getBuffer can hold more than was
        // written.
        packet.setData(buffer.getBuffer(), 0, buffer.size());
        packet.setSocketAddress(endpoint.remoteAddress);

        socket.send(packet);
    }


    private final DataWriter<AbstractEndpoint> writer;
    private final ByteArrayOutputStream buffer;
    private final DatagramPacket packet;
}
