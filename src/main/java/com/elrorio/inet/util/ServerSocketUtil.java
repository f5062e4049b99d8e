package com.elrorio.inet.util;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;

/**
 * Opens a server socket on the first free port of a range; a range that is not set (bounds of 0 or less)
 * takes any free port.
 */
public final class ServerSocketUtil {

    private ServerSocketUtil() {
    }

    public static ServerSocket createServerSocket(int minPort, int maxPort) throws IOException {
        return createServerSocket(ServerSocketFactory.getDefault(), minPort, maxPort);
    }

    public static ServerSocket createServerSocket(ServerSocketFactory factory, int minPort, int maxPort) throws IOException {
        // Port 0 lets the system choose. This also applies when maxPort is below minPort.
        if (minPort <= 0 || maxPort < minPort) {
            return factory.createServerSocket(0);
        }
        BindException failure = null;
        for (int port = minPort; port <= maxPort; port++) {
            try {
                // Only a BindException moves on to the next port; any other IOException ends the
                // search.
                return factory.createServerSocket(port);
            } catch (BindException e) {
                failure = e;
            }
        }
        // When every port is taken, the last BindException is thrown.
        throw failure;
    }
}
