/*
 * Feeds PacketReader two malformed inputs and checks that each is refused.
 */
package com.elrorio.inet.sftp;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertThrows;

class PacketReaderTest {

    @Test
    void unregisteredTypesAndAbsurdLengthsAreRefused() {
        // The first input has a length of 5 followed by type byte 104, which the reader refuses
        // with SftpException. The second announces a length of 0xff000000 with almost nothing
        // behind it and must end in IOException.
        PacketReader unknown = new PacketReader(new ByteArrayInputStream(new byte[] {0, 0, 0, 5, 104, 0, 0, 0, 1}));
        assertThrows(SftpException.class, () -> unknown.readPacket("UTF-8"));
        PacketReader huge = new PacketReader(new ByteArrayInputStream(new byte[] {(byte) 0xff, 0, 0, 0, 104}));
        assertThrows(IOException.class, () -> huge.readPacket("UTF-8"));
    }
}
