/*
 * Checks that the tar checksum adds bytes as unsigned values: 0xFF counts as 255, so 255 + 2 + 128
 * = 385, and reset returns the sum to zero.
 */
package com.elrorio.util.tar;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ChecksumTest {

    @Test
    void headerChecksumAddsBytesAsUnsignedValues() {
        Checksum checksum = new Checksum();
        checksum.update(new byte[]{1, (byte) 0xFF, 2}, 1, 2);
        checksum.update(0x80);
        assertEquals(255 + 2 + 128, checksum.getValue());
        checksum.reset();
        assertEquals(0, checksum.getValue());
    }
}
