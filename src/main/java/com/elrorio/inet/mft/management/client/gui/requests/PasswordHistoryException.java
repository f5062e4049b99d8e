package com.elrorio.inet.mft.management.client.gui.requests;

/** A new password repeats one of the last passwords of the account. */
public class PasswordHistoryException extends Exception {

    /**
     * Size of the password history that the refused password was found in.
     */
    private final int historySize;

    /**
     * Package-private, so only code in this package can raise it.
     */
    PasswordHistoryException(int historySize) {
        this.historySize = historySize;
    }

    public int getHistorySize() {
        return historySize;
    }
}
