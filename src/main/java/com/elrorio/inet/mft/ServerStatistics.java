/*
 * A mutable snapshot of runtime figures: uptime, maximum, total and free memory, thread count, and
 * a list of per-domain statistics. None of the inputs is validated, and getAllocatedMemory is
 * derived from the stored total and free values. toString joins the values with six labels, each
 * built at class load through xorChars and decrypt.
 */
package com.elrorio.inet.mft;

import java.util.List;

public class ServerStatistics {

    private long uptime;
    private long maxMemory;
    private long totalMemory;
    private long freeMemory;
    private int threads;

    /**
     * May be null: neither the constructor nor the setter checks it, and toString prints it
     * through string concatenation.
     */
    private List<DomainStatistics> domainStatistics;

    /**
     * toString uses all six indexes, so the array length and those indexes must change together.
     */
    private static final String[] labels = new String[]{
        decrypt(xorChars("")),
        decrypt(xorChars("")),
        decrypt(xorChars("")),
        decrypt(xorChars("")),
        decrypt(xorChars("")),
        decrypt(xorChars(""))};

    /**
     * Stores every argument unchecked, including a null list, which is held by reference.
     */
    public ServerStatistics(long uptime, long maxMemory, long totalMemory, long freeMemory, int threads,
                            List<DomainStatistics> domainStatistics) {
        this.uptime = uptime;
        this.maxMemory = maxMemory;
        this.totalMemory = totalMemory;
        this.freeMemory = freeMemory;
        this.threads = threads;
        this.domainStatistics = domainStatistics;
    }

    public ServerStatistics() {
    }

    public long getUptime() {
        return uptime;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }

    public long getMaxMemory() {
        return maxMemory;
    }

    public void setMaxMemory(long maxMemory) {
        this.maxMemory = maxMemory;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    public int getThreads() {
        return threads;
    }

    public void setThreads(int threads) {
        this.threads = threads;
    }

    /**
     * Computed fresh on each call rather than stored. For example, total 512 and free 128 give
     * 384. The result is negative if free is set above total.
     */
    public long getAllocatedMemory() {
        return totalMemory -freeMemory;
    }

    public List<DomainStatistics> getDomainStatistics() {
        return domainStatistics;
    }

    public void setDomainStatistics(List<DomainStatistics> domainStatistics) {
        this.domainStatistics = domainStatistics;
    }

    @Override
    public String toString() {
        // The labels are read in the order 5, 2, 1, 3, 4, 0, followed by a closing brace.
        return labels[5] + uptime + labels[2] + maxMemory + labels[1] + totalMemory + labels[3] + freeMemory +
            labels[4] + threads + labels[0] + domainStatistics + '}';
    }

    /**
     * A single-character input has its first character XORed with 125, matching the key decrypt
     * applies at index 4.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 125;
        }
        return chars;
    }

    /**
     * Works in place on cs, XORing each character with a key picked by its index modulo 5: 125,
     * 77, 109, 75, then 125 again. Indexes 0 and 4 therefore share a key; index 6, for example,
     * uses 77. The result is interned.
     */
    private static String decrypt(char[] cs) {
        int length = cs.length;
        char[] result = cs;
        for (int i = 0; i < length; i++) {
            char[] buf = result;
            int index = i;
            char c = buf[index];
            int key;
            switch(i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 125;
                    break;
            }

            buf[index] = (char)(c ^ key);
        }

        return new String(result).intern();
    }
}
