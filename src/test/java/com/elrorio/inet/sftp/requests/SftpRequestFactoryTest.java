/*
 * Checks that SftpRequestFactory picks, for a negotiated version, the registered factory with the
 * highest version not above it. Version 3 gets factory 3, version 6 falls back to 4, and 0 is
 * below every factory, so it is refused with IllegalArgumentException.
 */
package com.elrorio.inet.sftp.requests;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SftpRequestFactoryTest {

    @Test
    void theHighestFactoryNotAboveTheNegotiatedVersionServes() {
        SftpRequestFactory factory = new SftpRequestFactory(new RequestFactory[] {
            new RequestFactory1(), new RequestFactory2(), new RequestFactory3(), new RequestFactory4()});
        assertEquals(3, factory.getFactory(3).getVersion());
        assertEquals(4, factory.getFactory(6).getVersion());
        assertThrows(IllegalArgumentException.class, () -> factory.getFactory(0));
    }
}
