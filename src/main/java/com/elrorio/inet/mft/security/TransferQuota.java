/*
 * A byte allowance that refills on a fixed period. value is the limit, transferredBytes the
 * running count, and nextResetTime the wall-clock time in milliseconds when the count next returns
 * to zero. Callers add bytes with onBytesTransferred, call onTimer regularly to apply a reset that
 * is due, and check isExceeded. A reset happens only in onTimer, so an overdue period keeps
 * counting until onTimer runs. The Quota constructors either start fresh or carry an old quota's
 * count and schedule over to new limits.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class TransferQuota {

    private long value;
    private long resetPeriod;

    private volatile long transferredBytes;
    private long nextResetTime;

    private static final String[] labels = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")) };

    /**
     * Leaves value and resetPeriod at zero without the setters' checks, so isExceeded is true at
     * once because 0 >= 0.
     */
    public TransferQuota() {
        super();
    }

    public TransferQuota(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
        // Runs last so that a reset time already past, such as the 0 from the Quota constructor,
        // clears the count and starts the period from now.
        onTimer();
    }

    public TransferQuota(Quota quota) {
        this(quota.getBytes(), quota.getResetPeriod(), 0, 0);
    }

    public TransferQuota(TransferQuota old, Quota quota) {
        // The old count and schedule carry over, and the onTimer call in the delegated constructor
        // clears them only if the schedule is already due.
        this(quota.getBytes(), quota.getResetPeriod(), old.getTransferredBytes(), old.getNextResetTime());
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        // Requires a strictly positive limit, so zero is rejected.
        Assert.greater(value, 0, labels[0]);
        this.value = value;
    }

    public long getResetPeriod() {
        return resetPeriod;
    }

    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod, 0, labels[0]);
        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        // Zero is allowed here, unlike the limit and the period.
        Assert.greaterOrEqual(transferredBytes, 0, labels[0]);
        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime() {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        this.nextResetTime = nextResetTime;
    }

    public boolean isExceeded() {
        // Reaching the limit counts as exceeded. Example: value 1000 with 1000 bytes transferred
        // returns true.
        return transferredBytes >= value;
    }

    public synchronized void onTimer() {
        long currentTime = System.currentTimeMillis();

        // Example: nextResetTime 5000, current time 6200 and resetPeriod 1000 give a new
        // nextResetTime of 7200 and a count of 0. The next period is counted from the call, not
        // from the old schedule, so late calls push the schedule later.
        if (nextResetTime <= currentTime) {
            nextResetTime = currentTime + resetPeriod;
            transferredBytes = 0;
        }
    }

    public synchronized void onBytesTransferred(long bytes) {
        // Adds without comparing against the limit, so the count can go past value.
        // transferredBytes is volatile, so getTransferredBytes and isExceeded see the latest count
        // without taking the lock.
        transferredBytes += bytes;
    }

    @Override
    public String toString() {
        boolean flag = IPAccessRule.flag;
        // Joins the four fields with labels and a closing brace.
        String s = labels[1] + value + labels[2] + resetPeriod + labels[4] + transferredBytes + labels[3] + nextResetTime + '}';
        if (flag) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
        return s;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
