/*
 * Limits for an ad hoc transfer: an expiry time stored as epoch milliseconds, a maximum download
 * count where -1 means unlimited, and a flag to delete the transfer once that count is reached.
 * checkTransferAllowed compares the clock and an AdHocTransferObject's download count against
 * these limits and throws TransferDeniedException with one of two stored messages.
 * AdHocTransferObject reads the same values to answer isExpired and isDeleteAfterTransfer.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.SuppressObfuscation;

import java.util.Date;

@SuppressObfuscation
public class AdHocTransferLimits {

    private long expirationTime;
    private int maxDownloads;
    private boolean deleteAfterMaxDownloads;

    private static final String[] denialMessages = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Downloads are unlimited, but expirationTime stays 0, so checkTransferAllowed denies on
     * expiry until a date is set.
     */
    public AdHocTransferLimits() {
        setMaxDownloads(-1);
    }

    public AdHocTransferLimits(Date expirationDate, int maxDownloads, boolean deleteAfterMaxDownloads) {
        setExpirationDate(expirationDate);
        setMaxDownloads(maxDownloads);
        setDeleteAfterMaxDownloads(deleteAfterMaxDownloads);
    }

    public AdHocTransferLimits(AdHocTransferLimits limits) {
        // Builds a fresh Date from the stored milliseconds, so the copy shares no mutable state
        // with the source.
        this(new Date(limits.expirationTime), limits.maxDownloads, limits.deleteAfterMaxDownloads);
    }

    public Date getExpirationDate() {
        // A new Date is returned on each call, so a caller changing it does not move the stored
        // expiry.
        return new Date(expirationTime);
    }

    public void setExpirationDate(Date expirationDate) {
        expirationTime = expirationDate.getTime();
    }

    public int getMaxDownloads() {
        return maxDownloads;
    }

    public void setMaxDownloads(int maxDownloads) {
        this.maxDownloads = maxDownloads;
    }

    public boolean isDeleteAfterMaxDownloads() {
        return deleteAfterMaxDownloads;
    }


    public void setDeleteAfterMaxDownloads(boolean deleteAfterMaxDownloads) {
        this.deleteAfterMaxDownloads = deleteAfterMaxDownloads;
    }

    public void checkTransferAllowed(AdHocTransferObject transferObject) throws TransferDeniedException {
        // Expiry is tested first, so a transfer that is both expired and used up gets message 1.
        // The comparison is >=, so the exact expiry millisecond is already denied.
        if (System.currentTimeMillis() >= expirationTime) {
            throw new TransferDeniedException(denialMessages[1]);
        }
        // With maxDownloads 3, a count of 3 is denied and a count of 2 passes; -1 skips the count
        // test entirely.
        if (maxDownloads != -1 && transferObject.getDownloadCount() >= maxDownloads) {
            throw new TransferDeniedException(denialMessages[0]);
        }
    }

    private static char[] toXorChars(String str) {
        final char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ 24);
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final int mod = i % 5;
            final char xorChar;
            switch (mod) {
                case 0: xorChar = 45; break;
                case 1: xorChar = 33; break;
                case 2: xorChar = 62; break;
                case 3: xorChar = 87; break;
                default: xorChar = 24;
            }
            chars[i] = (char) (chars[i] ^ xorChar);
        }
        return new String(chars).intern();
    }

    /**
     * This is an inner, non-static class, so each instance is tied to an enclosing
     * AdHocTransferLimits; checkTransferAllowed supplies it implicitly.
     */
    public class TransferDeniedException extends com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferException {

        public TransferDeniedException(String message) {
            super(message);
        }
    }
}
