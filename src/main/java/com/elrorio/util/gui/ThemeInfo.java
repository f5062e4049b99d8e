/*
 * Holds a theme's display name and class name as an immutable value, with equality and hashing
 * over both fields and a nested comparator that orders by name alone. toString builds its text
 * from two strings computed once at class load by decodeString, followed by the fields in single
 * quotes and a closing brace. hashCode and toString also read and may invert shared static flags
 * (guardFlag here, AbstractEvent.flipped in another class), but their return values do not depend
 * on those flags.
 */
package com.elrorio.util.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.util.Comparator;

/**
 * Information about a theme: its name and class name.
 */
public class ThemeInfo {

    public final String name;
    public final String className;

    /**
     * Static and shared by every instance: hashCode inverts it whenever AbstractEvent.flipped is
     * set, and toString reads it to decide whether to invert AbstractEvent.flipped.
     */
    public static boolean guardFlag = false;

    /**
     * Both arguments go through Assert checks before being stored, and the fields are final, so a
     * ThemeInfo cannot change after construction.
     */
    public ThemeInfo(String name, String className) {
        Assert.isValidString(name);
        Assert.notNull(className);

        this.name = name;
        this.className = className;
    }

    @Override
    public boolean equals(Object o) {
        if ( this == o ) {
            return true;
        }

        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // a plain ThemeInfo, which keeps equals symmetric.
        if ( o == null || getClass() != o.getClass() ) {
            return false;
        }

        final ThemeInfo that = (ThemeInfo)o;

        return name.equals(that.name) && className.equals(that.className);
    }

    @Override
    public int hashCode() {
        boolean previousResult = guardFlag;
        // Uses the same two fields as equals, so equal objects hash alike; for example, name "a"
        // (hash 97) and className "b" (hash 98) give 29*97+98 = 2911, and large hashes wrap as int
        // arithmetic.
        int i = 29*name.hashCode() + className.hashCode();
        if (AbstractEvent.flipped) {
			guardFlag = !previousResult;
		}
		return i;
    }

    @Override
    public String toString() {
        boolean previousResult = guardFlag;
        StringBuilder buf = new StringBuilder();
        // Layout is encodedParts[0], name, a quote, encodedParts[1], className, a quote and '}'.
        buf.append(encodedParts[0])
           .append(name)
           .append('\'')
           .append(encodedParts[1])
           .append(className)
           .append('\'')
           .append('}');

        String s = buf.toString();

        // Flips AbstractEvent.flipped only when guardFlag was true on entry; the string is
        // returned unchanged either way.
        if (previousResult) {
			AbstractEvent.flipped = !AbstractEvent.flipped;
		}

		return s;
    }

    /**
     * Arrays shorter than two characters have their first character XORed with 0x6a; longer input
     * is returned as its plain char array.
     */
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();

        if ( chars.length < 2 ) {
            chars[0] = (char)( chars[0] ^ 0x6a);
        }

        return chars;
    }
    /**
     * XORs each character in place with a key chosen by its index modulo 5, cycling through 'O',
     * '[', ',', 'W', 'j', then returns the interned string.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; length > i; i++) {
            char c = chars[i];

            switch (i % 5) {
                case 0:
                c = (char)(c ^ 'O');
                break;

                case 1:
                c = (char)(c ^ '[');
                break;

                case 2:
                c = (char)(c ^ ',');
                break;

                case 3:
                c = (char)(c ^ 'W');
                break;

                default:
                c = (char)(c ^ 'j');
            }

            chars[i] = c;
        }

        return new String(chars).intern();
    }
    /**
     * Computed once during class initialization; toString reads indices 0 and 1.
     */
    private static final String[] encodedParts = new String[]{
        decodeString(toKeyChars("")), decodeString(toKeyChars(""))
    };

    /**
     * Orders by name only, using String.compareTo, so two themes with the same name but different
     * class names compare as 0 even though equals returns false for them.
     */
    public static class NameComparator implements Comparator<ThemeInfo> {
        public int compare(ThemeInfo ti1, ThemeInfo ti2) {
            return ti1.name.compareTo(ti2.name);
        }
    }
}
