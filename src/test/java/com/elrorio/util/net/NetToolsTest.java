package com.elrorio.util.net;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NetToolsTest {

    @Test
    void bindingsCollideOnTheSamePortOfTheSameHostOrOfAllHosts() throws Exception {
        assertTrue(NetTools.sameBinding("127.0.0.1", 10880, "127.0.0.1", 10880));
        assertTrue(NetTools.sameBinding("0.0.0.0", 10880, "127.0.0.1", 10880));
        assertTrue(NetTools.sameBinding("127.0.0.1", 10880, null, 10880));
        assertFalse(NetTools.sameBinding("127.0.0.1", 10880, "127.0.0.2", 10880));
        assertFalse(NetTools.sameBinding("0.0.0.0", 10880, "0.0.0.0", 10881));
        // A host name is resolved before comparing, so "localhost" matches its own address.
        assertTrue(NetTools.sameBinding("localhost", 10880, InetAddress.getByName("localhost").getHostAddress(), 10880));
    }
}
