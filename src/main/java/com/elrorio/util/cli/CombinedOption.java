/*
 * Required option that accepts a word only if each of its characters appears in the option's name.
 * For example, with name "xvf", the word "vx" passes, while "vz" fails the assertion on 'z'. found
 * returns true rather than false on a match; a character missing from the name throws through
 * Assert.isTrue.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;

public class CombinedOption extends SingleOption {

    private static final String notInNameMessage = decode(prepare(""));

    public CombinedOption(String name, int position) {
        // Always created as required.
        super(name, true, position);
    }

    protected boolean found(String argumentName) {
        int counter = AbstractOption.counter;
        for (int i = 0; i < argumentName.length(); i++) {
            // indexOf returns -1 when the character is absent from the name, which makes the
            // assertion fail. An empty word skips the loop and is accepted.
            Assert.isTrue(name.indexOf(argumentName.charAt(i)) >= 0, notInNameMessage);
            if (counter != 0) {
                break;
            }
        }

        return true;
    }

    // Decodes a protected string literal
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
