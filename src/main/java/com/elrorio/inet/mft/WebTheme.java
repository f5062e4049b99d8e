/*
 * A named theme with an owner and a Base64-encoded logo. All three constructors go through the
 * private one, which rejects null for each field; the byte-array constructor encodes the logo
 * first, and the no-arg constructor fills every field with empty strings. The setters keep the
 * non-null rule, and getLogo decodes the stored text on each call.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;

public class WebTheme {

    private String name;
    private String owner;
    private String encodedLogo;

    /**
     * Being private, this constructor is reached only through the other two, so outside code can
     * supply encoded logo text only through setEncodedLogo.
     */
    private WebTheme(String name, String owner, String encodedLogo) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(owner);
        this.owner = owner;
        Assert.notNull(encodedLogo);
        this.encodedLogo = encodedLogo;
    }

    public WebTheme(String name, String owner, byte[] logo) {
        // The bytes are encoded once here; the byte array itself is not stored.
        this(name, owner, Base64Format.formatData(logo));
    }

    public WebTheme() {
        // Empty strings rather than nulls are used so that every non-null check in the private
        // constructor passes.
        this("", "", "");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        Assert.notNull(owner);
        this.owner = owner;
    }

    public String getEncodedLogo() {
        return encodedLogo;
    }

    public void setEncodedLogo(String encodedLogo) {
        Assert.notNull(encodedLogo);
        this.encodedLogo = encodedLogo;
    }

    /**
     * Decodes encodedLogo on each call; nothing is cached between calls.
     */
    public byte[] getLogo() {
        return Base64Format.parseData(encodedLogo);
    }

    /**
     * Output order is strings[1], the name, strings[2], the owner, strings[0] and the encoded
     * logo, with a quote after each value and a closing brace at the end.
     */
    public String toString() {
        return new StringBuilder()
                .append(strings[1])
                .append(name).append('\'')
                .append(strings[2])
                .append(owner).append('\'')
                .append(strings[0])
                .append(encodedLogo).append('\'')
                .append('}')
                .toString();
    }

    private static final String[] strings = new String[] {
            decodeString(decodeToChars("")),
            decodeString(decodeToChars("")),
            decodeString(decodeToChars(""))
    };

    /**
     * Input shorter than two characters has its first character XORed with an extra constant
     * before decoding; longer input is returned unchanged.
     */
    private static char[] decodeToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x18;
        return chars;
    }

    // Reverses the XOR applied to embedded strings, using a five-value cycling key
    private static String decodeString(char[] chars) {
        // Position modulo 5 selects the key, so position 5 gives 5 % 5 = 0 and reuses the first
        // key; the decoded text is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 27; break;
                case 1: key = 108; break;
                case 2: key = 69; break;
                case 3: key = 111; break;
                default: key = 24; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
