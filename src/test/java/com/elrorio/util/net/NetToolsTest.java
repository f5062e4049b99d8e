package com.elrorio.util.net;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NetToolsTest {

    @Test
    void bindingsCollideOnTheSamePortOfTheSameHostOrOfAllHosts() {
        assertTrue(NetTools.sameBinding("127.0.0.1", 10880, "127.0.0.1", 10880));
        assertTrue(NetTools.sameBinding("0.0.0.0", 10880, "127.0.0.1", 10880));
        assertTrue(NetTools.sameBinding("127.0.0.1", 10880, null, 10880));
        assertFalse(NetTools.sameBinding("127.0.0.1", 10880, "127.0.0.2", 10880));
        assertFalse(NetTools.sameBinding("0.0.0.0", 10880, "0.0.0.0", 10881));
    }

    @Test
    void hostsAreComparedByTheirAddress() throws Exception {
        assertEquals("127.0.0.1", NetTools.getIP("127.0.0.1"));
        assertTrue(NetTools.sameHost("localhost", InetAddress.getByName("localhost").getHostAddress()));
        assertFalse(NetTools.sameHost("127.0.0.1", "127.0.0.2"));
    }
}
