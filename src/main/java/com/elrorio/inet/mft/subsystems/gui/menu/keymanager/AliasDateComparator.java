/*
 * Orders alias/date pairs by date, with pairs that have a null date sorting before dated ones.
 * Ties, meaning equal dates or two null dates, are broken by comparing the alias strings.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Pair;

import java.util.Comparator;
import java.util.Date;


class AliasDateComparator implements Comparator<Pair<String, Date>> {

    private AliasDateComparator() {
    }

    /**
     * Example: (b, null) against (a, some date) gives -1 from the null rule, and the names are
     * never compared. (b, d) against (a, d) ties on the date and falls back to "b".compareTo("a"),
     * which is positive. A tie throws NullPointerException if the first alias is null.
     */
    public int compare(Pair<String, Date> first, Pair<String, Date> second) {
        int result;
        if (first.second != null && second.second != null) {
            result = first.second.compareTo(second.second);
        } else if (first.second == null && second.second == null) {
            result = 0;
        } else if (first.second != null) {
            result = 1;
        } else {
            result = -1;
        }
        if (result == 0) {
            result = first.first.compareTo(second.first);
        }
        return result;
    }

    AliasDateComparator(KeyAliasList outer) {
        this();
    }

}
