package com.elrorio.inet.mft.transport.web.tokens;

/** The session's automatic logout: idle time before the warning, and time left to cancel it (milliseconds). */
public class AutoLogoutToken implements Token {

    private final long timeout;
    private final long cancelTimeout;

    /**
     * Both values are fixed here, in milliseconds; nothing checks their range.
     */
    public AutoLogoutToken(long timeout, long cancelTimeout) {
        this.timeout = timeout;
        this.cancelTimeout = cancelTimeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getCancelTimeout() {
        return cancelTimeout;
    }
}
