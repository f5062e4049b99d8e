/*
 * Drives SocketConnection over loopback in both directions. One test listens for a peer and reads
 * deflate-compressed data; the other connects out and sends bytes. Each test opens the connection
 * first, then takes a stream, then closes. Accepting without a prepared listener must fail.
 */
package com.elrorio.inet.ftp;

import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SocketConnectionTest {

    @Test
    void activeModeConnectionReadsCompressedData() throws Exception {
        SocketConnection data = new SocketConnection();
        // After prepareIncoming the listening socket exists, so its local port can be handed to
        // the peer thread below.
        data.prepareIncoming(0, 0, 5000);
        byte[] payload = "hello over MODE Z".getBytes(StandardCharsets.US_ASCII);

        // the server connects to the port the client listens on
        Thread server = new Thread(() -> {
            try (Socket s = new Socket("127.0.0.1", data.getServerSocket().getLocalPort());
                 OutputStream out = new DeflaterOutputStream(s.getOutputStream())) {
                out.write(payload);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        // The connection is opened only after the peer thread has started.
        data.openIncoming(5000, -1);
        // Compression is switched on before getInputStream, so the stream returned inflates what
        // the peer sent.
        data.setCompression(true);
        assertTrue(data.isOpen());

        try (InputStream in = data.getInputStream()) {
            assertArrayEquals(payload, in.readAllBytes());
        }
        // Joining the thread makes sure the peer finished writing.
        server.join();
        data.close();
        assertFalse(data.isOpen());
    }

    @Test
    void passiveModeConnectionSendsData() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketConnection data = new SocketConnection();
            data.openOutgoing("127.0.0.1", server.getLocalPort(), 5000, -1, false);
            try (Socket accepted = server.accept()) {
                // Closing the output stream ends the data, which lets readAllBytes on the accepted
                // socket return.
                try (OutputStream out = data.getOutputStream()) {
                    out.write(new byte[] {1, 2, 3});
                }
                assertArrayEquals(new byte[] {1, 2, 3}, accepted.getInputStream().readAllBytes());
            }
            data.close();
        }
    }

    @Test
    void acceptWithoutPreparedPortFails() {
        // openIncoming with no prior prepareIncoming must throw FtpException.
        assertThrows(FtpException.class, () -> new SocketConnection().openIncoming(100, -1));
    }
}
