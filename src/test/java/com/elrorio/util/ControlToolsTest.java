/*
 * Checks the small blocking, retrying, counting and argument-checking helpers one by one. Each
 * test stands alone, using only in-memory streams, a short-lived thread or short waits.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class ControlToolsTest {

    @Test
    void consolePasswordIsReadUpToTheLineEnd() throws IOException {
        InputStream in = new ByteArrayInputStream("secret\r\nnext".getBytes(StandardCharsets.US_ASCII));
        // The returned chars exclude the CR LF and everything after it.
        assertArrayEquals("secret".toCharArray(), PasswordField.getPassword(in, "Password: "));
    }

    @Test
    void attemptableRetriesUntilSuccessAndRethrowsTheLastFailure() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // Fails twice and succeeds on the third of three allowed attempts, so call returns the
        // value and the counter reads 3.
        assertEquals("done", new Attemptable<String>(() -> {
            if (calls.incrementAndGet() < 3) {
                throw new IOException("busy");
            }
            return "done";
        }, 1L, 3).call());
        assertEquals(3, calls.get());

        calls.set(0);
        IOException e = assertThrows(IOException.class, () -> new Attemptable<Void>(() -> {
            throw new IOException("down " + calls.incrementAndGet());
        }, 0L, 2).call());
        // Both of the two attempts fail, and the exception thrown is the last one, whose message
        // carries counter value 2.
        assertEquals("down 2", e.getMessage());
    }

    @Test
    void booleanLockWakesWaitersAndTimesOut() throws InterruptedException {
        BooleanLock lock = new BooleanLock(false);
        // The value stays false, so the short wait times out and returns false.
        assertFalse(lock.waitUntilTrue(20L));
        Thread setter = new Thread(() -> lock.setValue(true));
        setter.start();
        assertTrue(lock.waitUntilTrue(5000L));
        setter.join();
        assertTrue(lock.isTrue());
        // Once the value is true, even the shortest wait returns true.
        assertTrue(lock.waitUntilTrue(1L));
    }

    @Test
    void sequenceWrapsAfterItsUpperBound() {
        Sequence sequence = new Sequence(5L, 6L);
        assertEquals(5L, sequence.nextValue());
        assertEquals(6L, sequence.nextValue());
        // After the upper bound 6, the next value wraps back to the lower bound 5.
        assertEquals(5L, sequence.nextValue());
    }

    @Test
    void timeoutCountsDown() throws InterruptedException {
        Timeout timeout = new Timeout(30L);
        assertFalse(timeout.isExceeded());
        timeout.waitUntilExceeded();
        assertTrue(timeout.isExceeded());
        // Once exceeded, the remaining time reads 0 rather than a negative number. 45000 kbit/s
        // converts with a factor of 1000 to 45,000,000 bit/s.
        assertEquals(0L, timeout.remainedTime());
        assertEquals(2000L, Time.seconds(2).toMillis());
        assertEquals(45000000L, BitRate.kbitps(45000).toBitps());
    }

    @Test
    void assertThrowsArgumentOrStateErrors() {
        assertThrows(IllegalArgumentException.class, () -> Assert.notNull(null));
        assertThrows(IllegalArgumentException.class, () -> Assert.isValidString(""));
        assertThrows(IllegalArgumentException.class, () -> Assert.isValidPort(65536));
        // The pair 2 and 3 overruns a four-byte array, while the pair 4 and 0 below ends exactly
        // at its end and passes. inRangeInclusive accepts the upper bound 5 itself.
        assertThrows(IllegalArgumentException.class, () -> Assert.isValidArray(new byte[4], 2, 3));
        assertThrows(IllegalArgumentException.class, () -> Assert.areEqual(1L, 2, "m"));
        assertThrows(IllegalStateException.class, () -> Assert.isValidState(false, "m"));
        Assert.inRangeInclusive(5, 0L, 5L, null);
        Assert.isValidArray(new byte[4], 4, 0);
        Assert.areEqual(String.class, String.class, null);
    }

    @Test
    void lineReaderLeavesTheStreamAfterTheLine() throws IOException {
        InputStream in = new ByteArrayInputStream("HTTP/1.1 200 OK\r\nbody".getBytes(StandardCharsets.US_ASCII));
        // The status line comes back without its CR LF, and the next byte read from the same
        // stream is the body's first, so LineReader does not read ahead. An empty stream yields
        // null.
        assertEquals("HTTP/1.1 200 OK", new LineReader(in).readLine());
        assertEquals('b', in.read());
        assertNull(new LineReader(new ByteArrayInputStream(new byte[0])).readLine());
    }
}
