/*
 * Checks three SSH helpers: the fingerprint text format, version-line reading, and the behaviour
 * of a Queue once it is closed.
 */
package com.elrorio.inet.ssh.util;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class SshUtilTest {

    @Test
    void fingerprintsAreColonSeparatedMd5HexPairs() {
        // The expected text is the MD5 digest of empty input, written as lowercase hex pairs
        // joined by colons.
        assertEquals("d4:1d:8c:d9:8f:00:b2:04:e9:80:09:98:ec:f8:42:7e", new OpenSSHFingerprintFormatter().format(new byte[0]));
    }

    @Test
    void versionLinesLoseTheirCrLfAndEndWithNull() throws IOException {
        // readLine ends a line at LF and drops a CR just before it. A final line with no break is
        // still returned, and only after that does it give null.
        ByteArrayInputStream in = new ByteArrayInputStream("banner\r\nSSH-2.0-x\nrest".getBytes("ISO-8859-1"));
        assertEquals("banner", ReadUtil.readLine(in));
        assertEquals("SSH-2.0-x", ReadUtil.readLine(in));
        assertEquals("rest", ReadUtil.readLine(in));
        assertNull(ReadUtil.readLine(in));
    }

    @Test
    void aClosedQueueHandsOutWhatItHoldsThenNull() {
        Queue queue = new Queue();
        // A put after close is dropped. get first returns what was queued before the close, then
        // null.
        queue.put("first");
        queue.close();
        queue.put("ignored");
        assertEquals("first", queue.get());
        assertNull(queue.get());
    }
}
