/*
 * Wraps one command-line word together with a parsed flag that options set when they consume it,
 * so later options skip it. The constructor checks the word with Assert.isValidString.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;

public class Argument {

    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    private final String value;
    /**
     * Starts false; AbstractOption.optionFound and PairOption.optionFound set it to true.
     */
    private boolean parsed;

    public Argument(String value) {
        Assert.isValidString(value);
        this.value = value;
        parsed = false;
    }

    public String getValue() {
        return value;
    }

    public boolean isParsed() {
        return parsed;
    }

    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    @Override
    public String toString() {
        // Appends a status text to the value, chosen from the strings table by the parsed flag.
        return value + strings[1] + (parsed ? strings[2] : strings[0]);
    }

    // Decodes a protected string literal
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x44;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
