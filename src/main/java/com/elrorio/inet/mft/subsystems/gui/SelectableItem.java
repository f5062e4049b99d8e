/*
 * Immutable value pairing a list entry's label with its selected and enabled flags; toString joins
 * all three into one text using fixed pieces held in s.
 */
package com.elrorio.inet.mft.subsystems.gui;

public class SelectableItem {

    public final String label;
    public final boolean selected;
    public final boolean enabled;

    public SelectableItem(String label, boolean selected, boolean enabled) {
        this.label = label;
        this.selected = selected;
        this.enabled = enabled;
    }

    public String toString() {
        // Concatenates s[2], the label, a single quote, s[0], the selected flag, s[1], the enabled
        // flag and a closing brace, so each piece of s precedes the field it introduces.
        return s[2] + label + '\'' + s[0] + selected + s[1] + enabled + '}';
    }
    /**
     * Returns the characters of s; for a one-character string it also XORs that character with 30.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 30;
        }
        return cs;
    }
    /**
     * XORs each character in place with a key chosen by its position modulo 5 (1, 32, 41, 86, 30),
     * overwriting the input array, then returns the interned string.
     */
    private static String decrypt(char ... cs) {
        for (int i = 0; i < cs.length; ++i) {
            switch (i % 5) {
                case 0: {
                    cs[i] = (char)(cs[i] ^ 1);
                    break;
                }
                case 1: {
                    cs[i] = (char)(cs[i] ^ 32);
                    break;
                }
                case 2: {
                    cs[i] = (char)(cs[i] ^ 41);
                    break;
                }
                case 3: {
                    cs[i] = (char)(cs[i] ^ 86);
                    break;
                }
                default: {
                    cs[i] = (char)(cs[i] ^ 30);
                    break;
                }
            }
        }
        return new String(cs).intern();
    }

    /**
     * Built once at class initialisation and shared by every instance's toString.
     */
    private static final String[] s = {SelectableItem.decrypt(SelectableItem.toXorChars("")),
            SelectableItem.decrypt(SelectableItem.toXorChars("")), SelectableItem.decrypt(SelectableItem.toXorChars(""))};
}
