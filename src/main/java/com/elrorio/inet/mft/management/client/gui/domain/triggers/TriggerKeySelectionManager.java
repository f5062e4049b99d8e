/*
 * Provides JComboBox type-ahead over a list of Class items, returning for each keystroke the index
 * of the next entry whose search name starts with the current prefix. A key within
 * TYPING_TIMEOUT_MS of the previous one extends a buffer, and a pause restarts the prefix from the
 * new character; repeating a lone character steps through entries sharing that initial. Search
 * names are class simple names after two regex replacements, compared against the upper-cased
 * prefix. The static TriggersPanel.singleEntry flag is read on every key and changes how keys
 * combine.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.Assert;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListModel;
import javax.swing.plaf.UIResource;

public class TriggerKeySelectionManager implements JComboBox.KeySelectionManager, UIResource {

    /**
     * Keys arriving within one second of each other count as one typing burst.
     */
    private static final long TYPING_TIMEOUT_MS = 1000L;

    private final JComboBox comboBox;

    /**
     * Zero means no key has been handled yet; after the first key it holds the time of the
     * previous key.
     */
    private long lastKeyTime;
    /**
     * searchPrefix is what findMatchingIndex matches; typedBuffer collects every character of the
     * current burst.
     */
    private String searchPrefix;
    private String typedBuffer;

    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    public TriggerKeySelectionManager(JComboBox comboBox) {
        Assert.notNull(comboBox);
        this.comboBox = comboBox;
        searchPrefix = "";
        typedBuffer = "";
    }

    /**
     * Without singleEntry, a key inside the burst either advances one entry (a repeat of a
     * lone-character prefix) or extends the prefix and searches from the current entry, so that
     * entry stays selected while it still matches. When singleEntry is true neither break is
     * taken: every key ends at the reset step, which advances the index (a second time after a
     * lone-character repeat) and sets the prefix to just c.
     */
    public int selectionForKey(char c, ComboBoxModel model) {
        final boolean singleEntry = TriggersPanel.singleEntry;
        final long now = System.currentTimeMillis();
        if (lastKeyTime == 0L) {
            searchPrefix = "";
            typedBuffer = "";
        }
        int selectedIndex = comboBox.getSelectedIndex();
        update:
        {
            // On the first key, lastKeyTime is 0, so the gap is huge and control falls through to
            // the reset step.
            if (now - lastKeyTime < TYPING_TIMEOUT_MS) {
                typedBuffer += c;
                if (searchPrefix.length() == 1 && c == searchPrefix.charAt(0)) {
                    selectedIndex++;
                    if (!singleEntry) {
                        break update;
                    }
                }
                searchPrefix = typedBuffer;
                if (!singleEntry) {
                    break update;
                }
            }
            selectedIndex++;
            typedBuffer = searchPrefix = "" + c;
        }
        lastKeyTime = now;
        // Wraps to the top when nothing is selected (-1) or the advance ran past the last entry.
        // Example: size 3, index 2 advanced to 3, becomes 0.
        if (selectedIndex < 0 || selectedIndex >= model.getSize()) {
            selectedIndex = 0;
        }
        int result = findMatchingIndex(model, selectedIndex);
        if (result < 0 && selectedIndex != 0) {
            result = findMatchingIndex(model, 0);
        }
        return result;
    }

    /**
     * Scans circularly from searchFrom, visiting each index once, and returns -1 when nothing
     * matches. Example: size 4 from 2 checks 2, 3, 0, 1.
     */
    public int findMatchingIndex(ListModel model, int searchFrom) {
        final int size = model.getSize();
        final String findPrefix = searchPrefix.toUpperCase();
        int searchIndex = searchFrom;
        do {
            String value = getSearchName((Class) model.getElementAt(searchIndex));
            if (value.startsWith(findPrefix)) {
                return searchIndex;
            }
            searchIndex = (searchIndex + 1 + size) % size;
        } while(searchIndex != searchFrom);
        return -1;
    }

    /**
     * The second replaceAll runs on the output of the first, so the order of the two pattern pairs
     * matters.
     */
    private String getSearchName(Class clazz) {
        return clazz.getSimpleName()
                .replaceAll(STRINGS[3], STRINGS[2])
                .replaceAll(STRINGS[1], STRINGS[0]);
    }

    // Strings are stored XOR-encoded.
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x45;
        }
        return cs;
    }

    /**
     * Same scheme as in the other dialog classes, but with this class's own five keys, cycled by
     * index modulo 5.
     */
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 69;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
