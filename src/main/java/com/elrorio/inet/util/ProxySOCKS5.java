/*
 * Opens a SOCKS5 tunnel over a socket from ProxyHTTP.open. A greeting offers authentication
 * methods, an optional username/password exchange follows, and then a CONNECT request names the
 * target by domain name. The whole reply, bound address included, is read so that the stream then
 * carries the target's data. On an I/O failure the socket is closed before the exception is
 * rethrown.
 */
package com.elrorio.inet.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.SocketFactory;

/**
 * A SOCKS5 proxy (RFC 1928), with username/password authentication (RFC 1929) when a user is set.
 */
public class ProxySOCKS5 implements Proxy {

    private static final int VERSION = 5;
    private static final int NO_AUTHENTICATION = 0;
    private static final int USER_PASSWORD = 2;
    private static final int CONNECT = 1;
    private static final int DOMAIN_NAME = 3;

    private final String proxyHost;
    private final int proxyPort;
    private String user;
    private String password;
    private Socket socket;

    public ProxySOCKS5(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setUserPasswd(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void connect(SocketFactory factory, String host, int port, long timeout) throws IOException {
        socket = ProxyHTTP.open(factory, proxyHost, proxyPort, timeout);
        try {
            OutputStream out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // Without a user, only no-authentication is offered; with a user, both methods are
            // offered and the proxy picks one. The first reply byte, the version, is ignored.
            out.write(user == null ? new byte[]{VERSION, 1, NO_AUTHENTICATION}
                    : new byte[]{VERSION, 2, NO_AUTHENTICATION, USER_PASSWORD});
            out.flush();
            in.readUnsignedByte();
            int method = in.readUnsignedByte();
            if (method == USER_PASSWORD && user != null) {
                byte[] name = user.getBytes(StandardCharsets.UTF_8);
                byte[] secret = (password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
                // Sub-negotiation version 1, then the name and the password, each preceded by its
                // length as one byte; a status of 0 in the reply means accepted.
                out.write(1);
                out.write(name.length);
                out.write(name);
                out.write(secret.length);
                out.write(secret);
                out.flush();
                in.readUnsignedByte();
                if (in.readUnsignedByte() != 0) {
                    throw new IOException(proxyHost + ':' + proxyPort);
                }
            } else if (method != NO_AUTHENTICATION) {
                throw new IOException(proxyHost + ':' + proxyPort);
            }
            byte[] address = host.getBytes(StandardCharsets.US_ASCII);
            out.write(new byte[]{VERSION, CONNECT, 0, DOMAIN_NAME, (byte) address.length});
            out.write(address);
            // Port as two big-endian bytes: 8080 goes out as 0x1F 0x90.
            out.write(new byte[]{(byte) (port >> 8), (byte) port});
            out.flush();
            in.readUnsignedByte();
            int reply = in.readUnsignedByte();
            in.readUnsignedByte();
            int type = in.readUnsignedByte();
            // Address type 1 (IPv4) has 4 bytes, 4 (IPv6) has 16, and any other type is preceded
            // by a length byte; the address and the 2-byte port are skipped before the status is
            // checked, so the reply is fully consumed.
            int boundLength = type == 1 ? 4 : type == 4 ? 16 : in.readUnsignedByte();
            in.readFully(new byte[boundLength + 2]);
            if (reply != 0) {
                throw new IOException(host + ':' + port);
            }
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    public Socket getSocket() {
        return socket;
    }
}
