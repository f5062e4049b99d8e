/*
 * Checks that createServerSocket binds the first free port of an inclusive range. A range holding
 * only a port already in use fails with BindException, while widening it by one yields the next
 * port.
 */
package com.elrorio.inet.util;

import org.junit.jupiter.api.Test;

import java.net.ServerSocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ServerSocketUtilTest {

    @Test
    void takesTheFirstFreePortOfTheRange() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            int port = taken.getLocalPort();
            assertThrows(java.net.BindException.class, () -> ServerSocketUtil.createServerSocket(port, port));
            try (ServerSocket next = ServerSocketUtil.createServerSocket(port, port + 1)) {
                assertEquals(port + 1, next.getLocalPort());
            }
        }
    }
}
