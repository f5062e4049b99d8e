/*
 * Checks that AuthorizationLimit counts failed attempts only while they fall inside its time
 * window. With a limit of 3 in 60000 ms, the third attempt exceeds it. With a window of 0 ms, an
 * attempt goes stale as soon as any time passes and stops counting.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AuthorizationLimitTest {

    @Test
    void failedLoginsDisableOnlyWithinTheWindow() throws Exception {
        AuthorizationLimit limit = new AuthorizationLimit(3, 60000L);
        limit.incrementAttempts();
        limit.incrementAttempts();
        assertFalse(limit.isExceeded());
        limit.incrementAttempts();
        assertTrue(limit.isExceeded());

        AuthorizationLimit old = new AuthorizationLimit(1, 0L);
        old.incrementAttempts();
        // The short sleep makes sure the clock has moved past the zero-length window before the
        // checks run.
        Thread.sleep(5);
        assertTrue(old.isTimeoutExceeded());
        assertFalse(old.isExceeded(), "attempts outside the window do not count");
    }
}
