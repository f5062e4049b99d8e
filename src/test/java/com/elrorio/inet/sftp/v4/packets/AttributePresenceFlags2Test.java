/*
 * Checks how AttributePresenceFlags2 converts between its setters and predicates and the integer
 * form of the flags.
 */
package com.elrorio.inet.sftp.v4.packets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AttributePresenceFlags2Test {

    @Test
    void version4FlagsTravelAsTheirOwnBits() {
        // Read from an integer, the flags report acmod time as present. Written back, they lose
        // 0x100 and gain 0x8 while the other bits keep their places.
        AttributePresenceFlags2 flags = AttributePresenceFlags2.valueOf(0x80000000 | 0x80 | 0x20 | 0x10 | 0x4 | 0x1 | 0x100);
        assertTrue(flags.isAcModTimePresent());
        assertEquals(0x80000000 | 0x80 | 0x20 | 0x10 | 0x8 | 0x4 | 0x1, flags.asInteger());

        // The three setters produce only the two bits 0x80 and 0x10.
        AttributePresenceFlags2 requested = new AttributePresenceFlags2();
        requested.setOwnerGroupPresent();
        requested.setCreateTimePresent();
        requested.setUidGidPresent();
        assertEquals(0x80 | 0x10, requested.asInteger());
    }
}
