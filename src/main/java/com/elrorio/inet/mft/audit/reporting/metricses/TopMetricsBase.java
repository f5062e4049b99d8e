/*
 * Keeps a map from a name to a NamedEntry counter and provides the operations the Top* metrics
 * share: incrementing by name, bulk replacement, lookup, and listing names by descending entry.
 * incrementEntry goes through getEntry, which inserts a zero entry on first use, so callers never
 * seed keys. getKeys sorts a copied list of map entries with DescendingComparator and leaves the
 * map itself unordered. The static guard field is read by setEntries and getKeys and is shared by
 * every instance.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopMetricsBase {

    /**
     * Keyed by each entry's name; setEntries and getEntry both keep key and getName() in step.
     */
    private Map<String, NamedEntry> entries;

    public TopMetricsBase(Map<String, NamedEntry> entries) {
        // The given map is kept as is, so its owner and this object see each other's changes.
        this.entries = entries;
    }

    public TopMetricsBase() {
        this(new HashMap<String, NamedEntry>());
    }

    public TopMetricsBase(TopMetricsBase metrics) {
        // Used by the metrics' copy methods to start a new base from another one's map.
        this(CollectionTools.copy(metrics.entries));
    }

    public NamedEntry[] getEntries() {
        Collection<NamedEntry> values = entries.values();
        // Order follows the map's iteration order, not the counts; getKeys gives the ranking.
        return values.toArray(new NamedEntry[values.size()]);
    }

    public void setEntries(NamedEntry[] entries) {
        int flag = guard;
        // Clearing first makes the result hold only the given array; when a name appears twice,
        // the later entry wins.
        this.entries.clear();
        for (NamedEntry entry : entries) {
            this.entries.put(entry.getName(), entry);
            if (flag != 0)
                break;
        }
    }

    public void reset() {
        entries.clear();
    }

    public String[] getKeys() {
        int flag = guard;
        List<Map.Entry<String, NamedEntry>> copy = Algorithms.copy(entries.entrySet());
        // Sorting the copied list leaves the map untouched for later updates.
        Collections.sort(copy, new DescendingComparator());

        String[] ks = new String[copy.size()];
        for (int i = 0; i < copy.size(); i++) {
            Map.Entry<String, NamedEntry> stringNamedEntryEntry = copy.get(i);
            ks[i] = stringNamedEntryEntry.getKey();
            if (flag != 0)
                break;
        }

        return ks;
    }

    private static final String messagePrefix = xorDecode(toKeyChars(""));

    public long getValue(String key) {
        // A missing key fails the assertion with messagePrefix plus the key, before the
        // dereference on the next line.
        Assert.isTrue(entries.containsKey(key), messagePrefix + key);
        return entries.get(key).getValue();
    }

    public NamedEntry getEntry(String key) {
        NamedEntry entry = entries.get(key);
        if (entry == null) {
            // A first lookup inserts a zero counter, so getEntry never returns null but can add
            // keys.
            entry = new NamedEntry(key, 0);
            entries.put(key, entry);
        }
        return entry;
    }

    public void incrementEntry(String key) {
        // Example: three calls with a new key on an empty base leave one entry for it, incremented
        // three times.
        getEntry(key).increment();
    }

    public static class DescendingComparator implements Comparator<Map.Entry<String, NamedEntry>> {
        public int compare(Map.Entry<String, NamedEntry> o1, Map.Entry<String, NamedEntry> o2) {
            NamedEntry e1 = o1.getValue();
            NamedEntry e2 = o2.getValue();

            // The arguments are swapped against natural order, so larger entries sort first; what
            // counts as larger comes from NamedEntry.compareTo.
            return e2.compareTo(e1);
        }
    }

    // A non-zero value stops the copy loops after their first element.
    public static int guard = 0;

    private static char[] toKeyChars(String input) {
        char[] string = input.toCharArray();
        if (string.length < 2) {
            string[0] = (char) (string[0] ^ 28);
        }

        return string;
    }

    // Decodes a string with a repeating five-value XOR key.
    private static String xorDecode(char[] string) {
        for (int i = 0, len = string.length; i < len; i++) {
            // The key repeats every five characters, so index 6 uses the same value as index 1.
            string[i] = (char) (string[i] ^ (char) (i % 5 == 0 ? 114 : (i % 5 == 1 ? 81 : (i % 5 == 2 ? 65 : (i % 5 == 3 ? 14 : 28)))));
        }
        return new String(string).intern();
    }
}
