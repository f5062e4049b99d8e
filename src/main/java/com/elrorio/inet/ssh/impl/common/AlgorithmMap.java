/*
 * Keeps algorithm entries keyed by name in a HashMap, with a separate list that records key order
 * for callers that need a ranked list of names. Each mutator updates both structures, so every key
 * in the order list maps to a non-null value. put appends a key only the first time it is seen,
 * remove drops it from both, and setKeysOrder replaces the whole order after checking the given
 * keys. getKeys reads the order list, while getValues reads the unordered map.
 */
package com.elrorio.inet.ssh.impl.common;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlgorithmMap {

    /**
     * Maps each algorithm name to its non-null value; it decides membership and lookups.
     */
    private final Map entries;
    /**
     * Names in the order getKeys reports them; it starts as insertion order and can be rearranged
     * by setKeysOrder.
     */
    private final List keyOrder;

    public AlgorithmMap() {
        entries = new HashMap();
        keyOrder = new ArrayList();
    }

    public int size() {
        return entries.size();
    }

    public void clear() {
        entries.clear();
        keyOrder.clear();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public boolean containsKey(String key) {
        return entries.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return entries.containsValue(value);
    }

    /**
     * Returns a new array each call, so changing it does not touch the stored order.
     */
    public String[] getKeys() {
        return (String[]) keyOrder.toArray(new String[keyOrder.size()]);
    }

    /**
     * Every key is checked against the map before the list is cleared, so a failed check happens
     * while the old order is still in place.
     */
    public void setKeysOrder(String[] keys) {
        for (int i = 0; i < keys.length; i++) {
            Assert.isTrue(entries.containsKey(keys[i]), keyNotFoundMessage);
        }
        keyOrder.clear();
        keyOrder.addAll(Arrays.asList(keys));
    }

    /**
     * This is the HashMap's live values view, so it does not follow keyOrder and reflects later
     * puts and removes.
     */
    public Collection getValues() {
        return entries.values();
    }

    public Object get(String key) {
        return entries.get(key);
    }

    /**
     * Re-putting an existing key keeps its position: put a, put b, put a gives the order [a, b],
     * and the second put returns a's old value.
     */
    public Object put(String key, Object value) {
        Assert.notNull(key);
        Assert.notNull(value);
        if (!keyOrder.contains(key)) {
            keyOrder.add(key);
        }
        return entries.put(key, value);
    }

    /**
     * Removing an absent key leaves both structures as they were and returns null.
     */
    public Object remove(String key) {
        keyOrder.remove(key);
        return entries.remove(key);
    }

    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 8;
        }
        return chars;
    }

    /**
     * XORs each char with a mask picked by its position modulo 5, cycling through five values, and
     * interns the resulting string.
     */
    private static String unscrambleString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 67;
                    break;
                case 1:
                    mask = 14;
                    break;
                case 2:
                    mask = 118;
                    break;
                case 3:
                    mask = 43;
                    break;
                default:
                    mask = 8;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }

    private static final String keyNotFoundMessage = unscrambleString(toScrambledChars(""));
}
