/*
 * Orders name/flag pairs by the String first element alone, ignoring case, so the Boolean flag and
 * the stored owner panel never affect the order.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import com.elrorio.util.Pair;

import java.util.Comparator;

class EntryComparator implements Comparator<Pair<String, Boolean>> {

    final AutoStartPanel owner;

    EntryComparator(AutoStartPanel owner) {
        this.owner = owner;
    }

    public int compare(Pair<String, Boolean> first, Pair<String, Boolean> second) {
        return first.first.compareToIgnoreCase(second.first);
    }
}
