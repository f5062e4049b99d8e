package com.elrorio.inet.mft;

/**
 * Thrown when a new password repeats one of the account's last passwords.
 */
public class HistoryRepeatedResponse extends AuthenticationException2 {

    private final int historyCount;

    /**
     * A null count is stored as 0.
     */
    public HistoryRepeatedResponse(Integer historyCount) {
        this.historyCount = historyCount != null ? historyCount : 0;
    }

    /** @return how many of the last passwords may not be used again */
    public int getHistoryCount() {
        return historyCount;
    }

    /**
     * Returns the same count as getHistoryCount, boxed.
     */
    public Integer getDetail() {
        return historyCount;
    }
}
