/*
 * Holds a web configuration, an array of tagged-property resources and a logo kept as Base64 text.
 * The full constructor checks the first two for null and encodes the logo bytes, and getLogo
 * decodes the stored text again. The no-arg constructor leaves all three fields null, while every
 * setter rejects null. toString joins the fields with three label strings decoded when the class
 * loads.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.TaggedProperties;

public class WebServiceDescriptor {

    private WebConfiguration configuration;
    private TaggedProperties[] resources;
    /**
     * Base64 form of the logo: getLogoData and setLogoData work with this text, and getLogo works
     * with the decoded bytes.
     */
    private String logoData;

    public WebServiceDescriptor(WebConfiguration configuration, TaggedProperties[] resources, byte[] logo) {
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(resources);
        this.resources = resources;
        // Unlike configuration and resources, the logo argument is not null-checked here.
        this.logoData = Base64Format.formatData(logo);
    }

    /**
     * Leaves every field null, so the getters return null, and getLogo passes null to parseData
     * until the setters have run.
     */
    public WebServiceDescriptor() {
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(WebConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public TaggedProperties[] getResources() {
        return resources;
    }

    public void setResources(TaggedProperties[] resources) {
        Assert.notNull(resources);
        this.resources = resources;
    }

    public String getLogoData() {
        return logoData;
    }

    public void setLogoData(String logoData) {
        Assert.notNull(logoData);
        this.logoData = logoData;
    }

    /**
     * Decodes logoData on every call; the decoded bytes are not cached.
     */
    public byte[] getLogo() {
        return Base64Format.parseData(logoData);
    }

    /**
     * Output order is strings[2], the configuration, strings[0], the rendered resource array,
     * strings[1], the logo text with a quote, and a closing brace.
     */
    public String toString() {
        return new StringBuilder()
                .append(strings[2])
                .append(configuration)
                .append(strings[0])
                .append(ArrayTools.toString(resources))
                .append(strings[1])
                .append(logoData).append('\'')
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
     * before decoding; longer input passes through unchanged.
     */
    private static char[] decodeToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x40;
        return chars;
    }

    // Reverses the XOR applied to embedded strings, using a five-value cycling key
    private static String decodeString(char[] chars) {
        // Position modulo 5 picks the key, so position 9 gives 9 % 5 = 4 and takes the default
        // branch; the decoded text is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 47; break;
                case 1: key = 82; break;
                case 2: key = 75; break;
                case 3: key = 72; break;
                default: key = 64; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
