package com.elrorio.inet.mft.management.client.gui.requests;

/** A refused password was among the last ones of the account. */
public class PasswordHistoryFailure {

    /**
     * Package-private; SetPasswordRequest reads it to build a PasswordHistoryException.
     */
    final int historySize;

    public PasswordHistoryFailure(int historySize) {
        this.historySize = historySize;
    }
}
