package com.elrorio.inet.mft;

import com.elrorio.util.net.TransportAddress;
import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** A domain's service managers key its AFTP services by their descriptors: one service per address. */
class AftpServiceDescriptorTest {

    @Test
    void twoServicesOnOneAddressAreTheSameService() {
        Set<AftpServiceDescriptor> services = new HashSet<AftpServiceDescriptor>();
        services.add(new AftpServiceDescriptor(new TransportAddress("10.0.0.5", 3001), "server", true));

        assertTrue(services.contains(new AftpServiceDescriptor(new TransportAddress("10.0.0.5", 3001), "other", false)));
        assertFalse(services.contains(new AftpServiceDescriptor(new TransportAddress("10.0.0.5", 3002), "server", true)));
        assertTrue(services.contains(new AftpServiceDescriptor(new TransportAddress("", 3001), "server", true)));
    }
}
