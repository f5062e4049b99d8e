/*
 * Holds a phone number as three strings: code, number and an optional extension. The main
 * constructor routes through the setters, so code and number must be non-null, while extension may
 * be null. The copy constructor reuses that path, so its source needs code and number set.
 * toString wraps each value in labels from the static strings array and single quotes.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class Phone {

    private String code;
    private String number;
    private String extension;

    /**
     * A null code or number stops construction at the first assertion that sees it.
     */
    public Phone(String code, String number, String extension) {
        setCode(code);
        setNumber(number);
        setExtension(extension);
    }

    public Phone(Phone src) {
        this(src.code, src.number, src.extension);
    }

    /**
     * Leaves all three fields null and bypasses the setters' checks.
     */
    public Phone() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        Assert.notNull(code);
        this.code = code;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        Assert.notNull(number);
        this.number = number;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        // No null check here, unlike code and number.
        this.extension = extension;
    }

    public String toString() {
        // Each value is followed by a single quote and the last also by '}'; a null extension
        // prints as null.
        return new StringBuilder().append(strings[2]).append(code).append('\'').
                append(strings[0]).append(number).append('\'').
                append(strings[1]).append(extension).append('\'').append('}').toString();
    }

    private static final String[] strings;

    static {
        strings = new String[]{
                decode(toChars("")), decode(toChars("")), decode(toChars(""))
        };
    }

    /**
     * Only a one-character input is altered, XORed with 0x0015.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x0015;
        }

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5, then returns the interned
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x003a;
                    break;
                case 1:
                    chars[i] ^= 0x0028;
                    break;
                case 2:
                    chars[i] ^= 0x0030;
                    break;
                case 3:
                    chars[i] ^= 0x002d;
                    break;
                default:
                    chars[i] ^= 0x0015;
                    break;
            }
        }

        return new String(chars).intern();
    }
}
