/*
 * Compares name/value pairs by their first element only, ignoring case. Two names that differ only
 * in case, such as "Path" and "path", compare as 0, and the values never affect the order.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.Pair;

import java.util.Comparator;

/** Orders the trigger variables by name. */
final class EntryRowComparator implements Comparator<Pair<String, String>> {

    private final TriggersPanel owner;

    EntryRowComparator(TriggersPanel owner) {
        this.owner = owner;
    }

    public int compare(Pair<String, String> a, Pair<String, String> b) {
        return a.first.compareToIgnoreCase(b.first);
    }
}
