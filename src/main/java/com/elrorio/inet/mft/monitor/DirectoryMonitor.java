/*
 * Describes a directory watch: its name and path, a timeout, which kinds of file change to report,
 * whether subdirectories are included, and an optional quota, latency period and owner. The full
 * constructor passes each value through its setter, so name and path must be non-null and the
 * timeout is checked against zero. The no-argument constructor skips those checks and leaves name
 * and path null and the timeout 0. toString lists every field between label constants filled once
 * in the static block.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class DirectoryMonitor {

    private String name;
    private String pathname;
    private long timeout;
    private boolean monitorAdding;
    private boolean monitorChanging;
    private boolean monitorDeleting;
    private boolean monitorRecursively;
    private DirectoryQuota quota;
    private Long latencyPeriod;
    private String owner;
    /**
     * Eleven labels: index 0 is the message for the timeout check, and indices 1 to 10 are used by
     * toString.
     */
    private static final String encodedStrings[];

    static {
        String strings[] = new String[11];
        strings[0] = xorToString(toXorChars(""));
        strings[1] = xorToString(toXorChars(""));
        strings[2] = xorToString(toXorChars(""));
        strings[3] = xorToString(toXorChars(""));
        strings[4] = xorToString(toXorChars(""));
        strings[5] = xorToString(toXorChars(""));
        strings[6] = xorToString(toXorChars(""));
        strings[7] = xorToString(toXorChars(""));
        strings[8] = xorToString(toXorChars(""));
        strings[9] = xorToString(toXorChars(""));
        strings[10] = xorToString(toXorChars(""));
        encodedStrings = strings;
    }

    public DirectoryMonitor(String name, String pathname, long timeout, boolean monitorAdding, boolean monitorChanging, boolean monitorDeleting, boolean monitorRecursively, DirectoryQuota quota, Long latencyPeriod, String owner) {
        int count = AbstractDirectoryMonitorEvent.counter;
        setName(name);
        setPathname(pathname);
        setTimeout(timeout);
        setMonitorAdding(monitorAdding);
        setMonitorChanging(monitorChanging);
        setMonitorDeleting(monitorDeleting);
        setMonitorRecursively(monitorRecursively);
        setQuota(quota);
        setLatencyPeriod(latencyPeriod);
        setOwner(owner);
        if (AbstractEvent.flag)
            AbstractDirectoryMonitorEvent.counter = ++count;
    }

    public DirectoryMonitor() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Null is rejected by Assert.notNull; an empty name is accepted.
        Assert.notNull(name);
        this.name = name;
    }

    public String getPathname() {
        return pathname;
    }

    public void setPathname(String pathname) {
        Assert.notNull(pathname);
        this.pathname = pathname;
    }

    public boolean getMonitorAdding() {
        return monitorAdding;
    }

    public void setMonitorAdding(boolean monitorAdding) {
        this.monitorAdding = monitorAdding;
    }

    public boolean getMonitorChanging() {
        return monitorChanging;
    }

    public void setMonitorChanging(boolean monitorChanging) {
        this.monitorChanging = monitorChanging;
    }

    public boolean getMonitorDeleting() {
        return monitorDeleting;
    }

    public void setMonitorDeleting(boolean monitorDeleting) {
        this.monitorDeleting = monitorDeleting;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        // Checked with Assert.greater against 0, with label 0 as its message; the no-argument
        // constructor leaves timeout at 0 without this check.
        Assert.greater(timeout, 0L, encodedStrings[0]);
        this.timeout = timeout;
    }

    public DirectoryQuota getQuota() {
        return quota;
    }

    public void setQuota(DirectoryQuota quota) {
        // Null is allowed and means no quota; the quota-exceeded event then reports 0.
        this.quota = quota;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean getMonitorRecursively() {
        return monitorRecursively;
    }

    public void setMonitorRecursively(boolean monitorRecursively) {
        this.monitorRecursively = monitorRecursively;
    }

    public Long getLatencyPeriod() {
        return latencyPeriod;
    }

    public void setLatencyPeriod(Long latencyPeriod) {
        // The boxed Long allows null, which toString prints as null.
        this.latencyPeriod = latencyPeriod;
    }

    @Override
    public String toString() {
        int count = AbstractDirectoryMonitorEvent.counter;
        // Field order is fixed by the label indices 8, 3, 6, 5, 7, 2, 9, 1, 4, 10. Name, pathname
        // and owner are closed by a quote, and a null quota, latency or owner prints as null.
        String s = (new StringBuilder()).append(encodedStrings[8]).append(name).append('\'').append(encodedStrings[3]).append(pathname).append('\'').append(encodedStrings[6]).append(timeout).append(encodedStrings[5]).append(monitorAdding).append(encodedStrings[7]).append(monitorChanging).append(encodedStrings[2]).append(monitorDeleting).append(encodedStrings[9]).append(monitorRecursively).append(encodedStrings[1]).append(quota).append(encodedStrings[4]).append(latencyPeriod).append(encodedStrings[10]).append(owner).append('\'').append('}').toString();
        if (count != 0)
            AbstractEvent.flag = !AbstractEvent.flag;
        return s;
    }

    private static char[] toXorChars(String s) {
        char result[] = s.toCharArray();
        // Only a one-character array is changed, with 0xe, which xorToString also applies at
        // positions 4, 9, 14 and so on.
        if (result.length < 2)
            result[0] ^= 0xe;
        return result;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char chars[]) {
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            int key;
            // Position 12 gives 12 % 5 = 2, so key 16. The array is overwritten in place before
            // being copied into the interned string.
            switch (i % 5) {
            case 0:
                key = 117;
                break;

            case 1:
                key = 39;
                break;

            case 2:
                key = 16;
                break;

            case 3:
                key = 116;
                break;

            default:
                key = 14;
                break;
            }
            int index = i;
            chars[index] = (char)(chars[index] ^ key);
        }

        return (new String(chars)).intern();
    }
}
