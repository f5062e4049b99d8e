/*
 * Tunnels through an HTTP proxy: open connects a TCP socket to the proxy, and connect sends a
 * CONNECT request for the target and reads the reply. The reply is read byte by byte up to the
 * empty line that ends the headers, so the next byte on the socket comes from the target.
 * Credentials must be set with setUserPasswd before connect. On an I/O failure the socket is
 * closed and the exception rethrown.
 */
package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.SocketFactory;

/**
 * An HTTP proxy: the tunnel is opened with a CONNECT request, with basic authentication when a user is set.
 */
public class ProxyHTTP implements Proxy {

    private final String proxyHost;
    private final int proxyPort;
    private String user;
    private String password;
    private Socket socket;

    public ProxyHTTP(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setUserPasswd(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void connect(SocketFactory factory, String host, int port, long timeout) throws IOException {
        socket = open(factory, proxyHost, proxyPort, timeout);
        try {
            StringBuilder request = new StringBuilder();
            request.append("CONNECT ").append(host).append(':').append(port).append(" HTTP/1.0\r\n");
            if (user != null) {
                // A null password becomes empty, so a user u without a password sends u: in
                // Base64.
                String credentials = user + ':' + (password == null ? "" : password);
                request.append("Proxy-Authorization: Basic ")
                        .append(java.util.Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.ISO_8859_1))).append("\r\n");
            }
            request.append("\r\n");
            OutputStream out = socket.getOutputStream();
            out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            InputStream in = socket.getInputStream();
            String status = readLine(in);
            // The status code is the second space-separated field and any 2xx passes, so "HTTP/1.0
            // 200 Connection established" succeeds; 407, or a line with no second field, fails
            // with the status line as the message.
            if (status.split(" ").length < 2 || !status.split(" ")[1].startsWith("2")) {
                throw new IOException(status);
            }
            while (readLine(in).length() > 0) {
                // the response headers end with an empty line
            }
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    public Socket getSocket() {
        return socket;
    }

    static Socket open(SocketFactory factory, String host, int port, long timeout) throws IOException {
        Socket socket = factory == null ? new Socket() : factory.createSocket();
        socket.connect(new InetSocketAddress(host, port), (int) timeout);
        socket.setTcpNoDelay(true);
        return socket;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // A CR anywhere in the line is dropped; end of stream before the LF fails with the text
        // read so far.
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                throw new IOException(line.toString());
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
