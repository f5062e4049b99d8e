/*
 * Builds a Swing action whose properties are read from a Resources bundle, under keys formed from
 * a base resource name plus suffixes taken from a fixed table. The constructor looks up each
 * suffixed key. A lookup that returns the key itself counts as missing, and only non-null results
 * are stored. An underscore in the looked-up text marks the mnemonic: the marker is removed from
 * the stored text, and the character after it supplies the mnemonic code and the displayed index.
 * Icons are written in two passes, so a dedicated icon resource replaces the shared one only when
 * it exists.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Resources;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public abstract class ApplicationAction extends AbstractAction {

    private static final String LARGE_ICON_KEY = xorToString(xorChars(""));
    private static final String DISPLAYED_MNEMONIC_INDEX_KEY = xorToString(xorChars(""));

    private static final char MNEMONIC_MARKER = '_';

    private static final String[] resourceSuffixes = new String[] {
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars(""))
    };

    protected ApplicationAction(Resources resources, String resourceName) {
        String actionName = getResource(resources, resourceName + resourceSuffixes[8]);
        if (actionName != null) {
            int mnemonicIndex = indexOfMnemonic(actionName, MNEMONIC_MARKER);
            if (mnemonicIndex != -1) {
                // Example: "Sa_ve" gives index 2. The stored text becomes "Save", the mnemonic is
                // 'v' mapped to 86, and the displayed index stays 2, which now points at the v in
                // the stripped text.
                putValue(resourceSuffixes[9], new StringBuilder(actionName).replace(mnemonicIndex, mnemonicIndex + 1, "").toString());
                putValue(resourceSuffixes[5], charToMnemonic(actionName.charAt(mnemonicIndex + 1)));
                putValue(DISPLAYED_MNEMONIC_INDEX_KEY, mnemonicIndex);
            } else {
                putValue(resourceSuffixes[9], actionName);
            }
        }

        putObject(resourceSuffixes[3], getResource(resources, resourceName + resourceSuffixes[6]));
        putObject(resourceSuffixes[0], getResource(resources, resourceName + resourceSuffixes[10]));

        // Order matters here. The shared icon is first put under both icon keys, and the later
        // calls replace an entry only when its own icon resource exists, because putObject skips
        // nulls.
        Icon smallIconObject = resources.getIcon(resourceName + resourceSuffixes[2]);
        putObject(resourceSuffixes[7], smallIconObject);
        putObject(LARGE_ICON_KEY, smallIconObject);
        putObject(resourceSuffixes[7], resources.getIcon(resourceName + resourceSuffixes[11]));
        putObject(LARGE_ICON_KEY, resources.getIcon(resourceName + resourceSuffixes[12]));

        putObject(resourceSuffixes[4], KeyStroke.getKeyStroke(getResource(resources, resourceName + resourceSuffixes[1])));
    }

    /**
     * A result equal to the key is treated as no resource and returned as null, so a real value
     * that happens to equal its own key is dropped the same way.
     */
    private String getResource(Resources resources, String key) {
        String resource = resources.getString(key);
        return !resource.equals(key) ? resource : null;
    }

    /**
     * Skipping null means a missing resource never overwrites a value put earlier under the same
     * key.
     */
    private <T> void putObject(String key, T o) {
        if (o != null) {
            super.putValue(key, o);
        }
    }

    /**
     * Returns the index of the first marker that is followed by a character that is neither
     * whitespace nor past the end. A marker before a space, or at the very end, is passed over and
     * the scan continues. Text shorter than two characters gives -1.
     */
    private Integer indexOfMnemonic(String text, char mnemonicMarker) {
        if (text != null && text.length() > 1) {
            CharacterIterator iterator = new StringCharacterIterator(text);

            for (char ch = iterator.current(); ch != CharacterIterator.DONE; ch = iterator.next()) {
                if (ch == mnemonicMarker) {
                    int mnemonicIndex = iterator.getIndex();

                    if (!Character.isWhitespace(iterator.next())
                            && iterator.getIndex() != iterator.getEndIndex()) {
                        return mnemonicIndex;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Upper-cases ASCII letters by subtracting 32, so 'v' (118) becomes 86, the code of 'V'. Any
     * other character is returned as its raw char code.
     */
    private int charToMnemonic(char mnemonic) {
        int code = (int) mnemonic;
        if (code >= 'a' && code <= 'z') {
            code -= 32;
        }
        return code;
    }


    /**
     * A one-character string gets an extra XOR with 15 on its first character before xorToString
     * runs.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= (char) 15;
        return chars;
    }

    /**
     * Each character is XORed with a key picked by its position modulo 5, and the result is
     * interned so equal strings share one instance.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (char) ((i % 5) == 2 ? 57 : ((i % 5) == 1 ? 73 : ((i % 5) == 0 ? 50 : ((i % 5) == 3 ? 106 : 15)))));
        }
        return new String(chars).intern();
    }

}
