/*
 * Keeps only the names found in an allowed collection, as a predicate and as an array transform.
 * Two shared lists are prebuilt: defaultNames, and filteredNames, which CollectionTools.collect
 * builds from further constants and defaultNames. The factories wrap these in new filters.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Collection;

public class KnownNameFilter extends UnaryPredicate<String> implements ArrayTransform {

    /**
     * Name list for createDefault; it is also passed into the building of filteredNames, so it
     * must be initialized first, as its position here ensures.
     */
    private static final Collection<String> defaultNames = CollectionTools.list(new String[]{decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))});
    private static final Collection<String> filteredNames = CollectionTools.collect(CollectionTools.list(new String[]{decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))}), KnownNameFilter.defaultNames);

    /**
     * Each call makes a new filter, but every such filter shares the one static collection.
     */
    public static ArrayTransform createDefault() {
        return new KnownNameFilter(defaultNames);
    }

    public static ArrayTransform createFiltered() {
        return new KnownNameFilter(filteredNames);
    }

    private final Collection<String> allowedNames;

    /**
     * A null collection is rejected. The collection is kept by reference, so later changes by the
     * caller change what passes.
     */
    public KnownNameFilter(Collection<String> allowedNames) {
        Assert.notNull(allowedNames);
        this.allowedNames = allowedNames;
    }

    @Override
    public boolean evaluate(String name) {
        // Membership follows the collection's contains, so matching is exact and case-sensitive
        // for ordinary string collections.
        return allowedNames.contains(name);
    }

    public String[] transform(String[] names) {
        // copyIf uses this object's evaluate as its predicate, and the names that match are
        // returned in a new String array.
        return Algorithms.toArray(Algorithms.copyIf(names, this), String.class);
    }

    /**
     * Returns the characters of the constant; a one-character input also has its first character
     * XORed with a fixed value.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        // XORs each character with one of five keys chosen by index modulo 5, then interns the
        // result.
        for (int s = 0; s < chars.length; s++) {
            int key;
            switch (s % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[s] = (char) (chars[s] ^ key);
        }
        return new String(chars).intern();
    }

}
