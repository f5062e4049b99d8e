/*
 * Drives the HTTP and SOCKS5 proxy clients against a one-shot fake proxy on a local ephemeral
 * port. Each test starts serve, which accepts a single connection in the background and runs a
 * scripted exchange that records what the client sent and replies with a chosen status. The test
 * then connects through the proxy and checks the recorded request, or, in the refusal cases, that
 * connect throws IOException.
 */
package com.elrorio.inet.util;

import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProxyTest {

    /** Runs one proxy exchange on a local server socket; returns what the server read. */
    private interface Exchange {
        List<String> run(Socket client) throws IOException;
    }

    /**
     * Accepts exactly one connection on the common fork-join pool. An IOException from the
     * exchange is wrapped, so get() on the returned future rethrows it as an ExecutionException;
     * the refusal tests never wait on the future.
     */
    private static CompletableFuture<List<String>> serve(ServerSocket server, Exchange exchange) {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket client = server.accept()) {
                return exchange.run(client);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Reads request header lines up to the first empty line or end of stream. It then answers with
     * the given status line, a Via header, the blank line and six extra bytes, which show whether
     * the client stops reading right after the blank line.
     */
    private static List<String> httpExchange(Socket client, String status) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        List<String> lines = new ArrayList<String>();
        for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
            lines.add(line);
        }
        client.getOutputStream().write((status + "\r\nVia: test\r\n\r\ntunnel").getBytes(StandardCharsets.ISO_8859_1));
        client.getOutputStream().flush();
        return lines;
    }

    @Test
    void httpProxyOpensTunnelWithConnect() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            CompletableFuture<List<String>> seen = serve(server, c -> httpExchange(c, "HTTP/1.0 200 Connection established"));
            ProxyHTTP proxy = new ProxyHTTP("localhost", server.getLocalPort());
            proxy.setUserPasswd("user", "secret");
            proxy.connect(null, "example.org", 21, 5000);
            byte[] rest = new byte[6];
            // readFully blocks until all six bytes arrive, so this fails if the proxy client read
            // past the reply header and kept them.
            new DataInputStream(proxy.getSocket().getInputStream()).readFully(rest);
            assertEquals("tunnel", new String(rest, StandardCharsets.ISO_8859_1));
            List<String> request = seen.get();
            assertEquals("CONNECT example.org:21 HTTP/1.0", request.get(0));
            // A Basic credential header is expected because setUserPasswd was called. The recorded
            // list is printed on failure.
            assertTrue(request.contains("Proxy-Authorization: Basic dXNlcjpzZWNyZXQ="), request.toString());
            proxy.getSocket().close();
        }
    }

    @Test
    void httpProxyRefusalFails() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            serve(server, c -> httpExchange(c, "HTTP/1.0 407 Proxy Authentication Required"));
            ProxyHTTP proxy = new ProxyHTTP("localhost", server.getLocalPort());
            assertThrows(IOException.class, () -> proxy.connect(null, "example.org", 21, 5000));
        }
    }

    /**
     * Plays the proxy side of a SOCKS5 handshake. It reads the greeting and always selects method
     * 2 (username and password), then reads and records the credentials and answers success. Next
     * it reads the connect request, expecting a domain-name address with a length byte after the
     * four-byte head, and answers with the given reply code plus a bound IPv4 address and port.
     * The entries recorded are user:password and the command byte followed by host:port.
     */
    private static List<String> socksExchange(Socket client, int reply) throws IOException {
        DataInputStream in = new DataInputStream(client.getInputStream());
        OutputStream out = client.getOutputStream();
        List<String> seen = new ArrayList<String>();
        in.readUnsignedByte();
        byte[] methods = new byte[in.readUnsignedByte()];
        in.readFully(methods);
        out.write(new byte[]{5, 2});
        in.readUnsignedByte();
        byte[] user = new byte[in.readUnsignedByte()];
        in.readFully(user);
        byte[] password = new byte[in.readUnsignedByte()];
        in.readFully(password);
        seen.add(new String(user, StandardCharsets.UTF_8) + ':' + new String(password, StandardCharsets.UTF_8));
        out.write(new byte[]{1, 0});
        byte[] head = new byte[4];
        in.readFully(head);
        byte[] host = new byte[in.readUnsignedByte()];
        in.readFully(host);
        int port = in.readUnsignedShort();
        seen.add(head[1] + " " + new String(host, StandardCharsets.US_ASCII) + ':' + port);
        // A reply byte of 0 means success. The refusal test passes 5, which the client must turn
        // into an IOException.
        out.write(new byte[]{5, (byte) reply, 0, 1, 127, 0, 0, 1, 0, 21});
        out.flush();
        return seen;
    }

    @Test
    void socks5ProxyAuthenticatesAndConnects() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            CompletableFuture<List<String>> seen = serve(server, c -> socksExchange(c, 0));
            ProxySOCKS5 proxy = new ProxySOCKS5("localhost", server.getLocalPort());
            proxy.setUserPasswd("user", "secret");
            proxy.connect(null, "example.org", 2121, 5000);
            assertEquals(List.of("user:secret", "1 example.org:2121"), seen.get());
            proxy.getSocket().close();
        }
    }

    @Test
    void socks5RefusalFails() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            serve(server, c -> socksExchange(c, 5));
            ProxySOCKS5 proxy = new ProxySOCKS5("localhost", server.getLocalPort());
            proxy.setUserPasswd("user", "secret");
            assertThrows(IOException.class, () -> proxy.connect(null, "example.org", 2121, 5000));
        }
    }
}
