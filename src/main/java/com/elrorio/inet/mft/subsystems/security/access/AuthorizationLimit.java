package com.elrorio.inet.mft.subsystems.security.access;

/**
 * Counts the failed logins of an account or address within a time window that starts at the first failure.
 */
class AuthorizationLimit {

    private final int maxAttempts;
    private final long maxTimeout;
    /**
     * The window starts at creation, which is the first failure.
     */
    private final long startTime = System.currentTimeMillis();
    private int attempts;

    AuthorizationLimit(int maxAttempts, long maxTimeout) {
        this.maxAttempts = maxAttempts;
        this.maxTimeout = maxTimeout;
    }

    void incrementAttempts() {
        attempts++;
    }

    boolean isExceeded() {
        // Blocks only while the window is open: after maxTimeout ms the limit lapses however many
        // attempts. With a maximum of 3, the third failure blocks.
        return attempts >= maxAttempts && !isTimeoutExceeded();
    }

    boolean isTimeoutExceeded() {
        return System.currentTimeMillis() - startTime > maxTimeout;
    }
}
