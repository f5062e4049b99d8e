/*
 * Pairs a non-null name with a long count that can be set directly or raised by one, and orders
 * entries by that count alone. toString joins two prefix strings from a static table with the name
 * and value into a single line.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Assert;

public class NamedEntry implements Comparable {

    private String name;
    private long value;
    /**
     * Built once at class load; toString places the first element before the name and the second
     * before the value.
     */
    private static final String[] NAMMED_ENTRIES = new String[]{decode(toChars("")), decode(toChars(""))};

    public NamedEntry() {
        this("", 0L);
    }

    public NamedEntry(String name, long value) {
        setName(name);
        setValue(value);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // A null name is rejected here, which is why the no-argument constructor passes an empty
        // name rather than null.
        Assert.notNull(name);
        this.name = name;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void increment() {
        value++;
    }

    /**
     * Compares by value only, so entries with different names but equal counts return 0; counts 3
     * and 7 give -1. Explicit comparisons avoid the overflow that subtracting two longs could
     * produce. A non-NamedEntry argument fails the cast with ClassCastException.
     */
    public int compareTo(Object o) {
        NamedEntry entry = (NamedEntry) o;
        long a = this.value;
        long b = entry.value;
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.
                append(NAMMED_ENTRIES[0]).
                append(name).
                append('\'').
                append(NAMMED_ENTRIES[1]).
                append(value).
                append('}');
        return buffer.toString();
    }

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 111);
        }
        return chars;
    }

    private static String decode(char[] string) {
        for (int i = 0, length = string.length; i < length; i++) {
            string[i] = (char) (string[i] ^ (i % 5 == 0 ? 114 : i % 5 == 1 ? 28 : i % 5 == 2 ? 2 : i % 5 == 3 ? 82 : 111));
        }
        return new String(string).intern();
    }
}
