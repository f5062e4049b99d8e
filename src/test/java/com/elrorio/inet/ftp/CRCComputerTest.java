/*
 * Compares CRCComputer's checksum of a stream prefix with java.util.zip.CRC32 over the same bytes.
 */
package com.elrorio.inet.ftp;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.util.zip.CRC32;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CRCComputerTest {

    @Test
    void checksumOfTheFirstBytes() throws Exception {
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            // Multiplying by 31 and truncating to a byte varies the content, so a checksum of the
            // wrong span would differ.
            data[i] = (byte) (i * 31);
        }
        CRC32 expected = new CRC32();
        expected.update(data, 0, 12345);

        // Only the first 12345 of the 20000 bytes may count toward the checksum.
        assertEquals(expected.getValue(), new CRCComputer().compute(new ByteArrayInputStream(data), 12345));
    }
}
