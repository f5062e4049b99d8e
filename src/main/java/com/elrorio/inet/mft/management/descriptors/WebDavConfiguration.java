/*
 * Holds the settings of a WebDAV web front end: per-language property tables, a logo kept as text
 * and turned into bytes on request, a redirection URL and four display or feature flags. Both
 * value constructors pass every argument through the setters, so the setters' null rules apply to
 * them too, while the no-argument constructor assigns defaults directly. adjustLanguages fills
 * each language table from a base table in place. toString joins the label constants built in the
 * static block with the field values.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.Equal;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.Set;

public class WebDavConfiguration implements Configuration {

    public static final String LOGO_PIC;
    private TaggedProperties[] languages;
    private String logo;
    private boolean appletAllowed;
    private String redirectionUrl;
    private boolean showLoginInfo;
    private boolean showAccountLink;
    private boolean documentViewerEnabled;
    /**
     * Labels that toString places between field values; the static block fills all seven slots,
     * indices 0 to 6.
     */
    private static final String[] encodedStrings;

    static {
        // LOGO_PIC and every label are produced once at class initialisation by passing a char
        // array through toXorChars and then xorToString.
        String strings[] = new String[7];
        LOGO_PIC = xorToString(toXorChars(""));
        strings[0] = xorToString(toXorChars(""));
        strings[1] = xorToString(toXorChars(""));
        strings[2] = xorToString(toXorChars(""));
        strings[3] = xorToString(toXorChars(""));
        strings[4] = xorToString(toXorChars(""));
        strings[5] = xorToString(toXorChars(""));
        strings[6] = xorToString(toXorChars(""));
        encodedStrings = strings;
    }

    public WebDavConfiguration(TaggedProperties[] languages, String logo, boolean appletAllowed, String redirectionUrl, boolean showLoginInfo, boolean showAccountLink, boolean documentViewerEnabled) {
        setLanguages(languages);
        setLogo(logo);
        setAppletAllowed(appletAllowed);
        setRedirectionUrl(redirectionUrl);
        setShowLoginInfo(showLoginInfo);
        setShowAccountLink(showAccountLink);
        setDocumentViewerEnabled(documentViewerEnabled);
    }

    /**
     * Shares rather than copies the languages array: getLanguages returns the field itself and
     * setLanguages stores the reference it is given, so adjustLanguages on either object changes
     * the tables seen by both.
     */
    public WebDavConfiguration(WebDavConfiguration webDavConfiguration) {
        this(webDavConfiguration.getLanguages(), webDavConfiguration.getLogo(), webDavConfiguration.getAppletAllowed(), webDavConfiguration.getRedirectionUrl(), webDavConfiguration.getShowLoginInfo(), webDavConfiguration.getShowAccountLink(), webDavConfiguration.getDocumentViewerEnabled());
    }

    /**
     * Bypasses the setters, so logo stays null here, while the other constructors turn a null logo
     * into an empty string; getLogoBytes handles both. The flags not set here start false.
     */
    public WebDavConfiguration() {
        languages = new TaggedProperties[0];
        appletAllowed = true;
        showLoginInfo = true;
        redirectionUrl = "";
    }

    public TaggedProperties[] getLanguages() {
        return languages;
    }

    public void setLanguages(TaggedProperties[] languages) {
        // A null array is rejected by Assert.notNull; an empty array is allowed and makes
        // adjustLanguages do nothing.
        Assert.notNull(languages);
        this.languages = languages;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        // Null becomes an empty string, so getLogo returns non-null after this setter.
        this.logo = logo != null ? logo : "";
    }

    public void setLogo(ByteArrayShell byteArrayShell) {
        // Stores the shell's text form without the null mapping of the String overload; a null
        // shell throws NullPointerException.
        logo = byteArrayShell.toString();
    }

    public byte[] getLogoBytes() {
        // Parsed from the stored text by Base64Format on each call; a null logo, possible only
        // after the no-argument constructor, yields an empty array.
        byte[] data = logo != null ? Base64Format.parseData(logo) : new byte[0];
        return data;
    }

    public boolean getAppletAllowed() {
        return appletAllowed;
    }

    public void setAppletAllowed(boolean appletAllowed) {
        this.appletAllowed = appletAllowed;
    }

    public String getRedirectionUrl() {
        return redirectionUrl;
    }

    public void setRedirectionUrl(String redirectionUrl) {
        // Unlike setLogo, a null URL is rejected rather than replaced.
        Assert.notNull(redirectionUrl);
        this.redirectionUrl = redirectionUrl;
    }

    public boolean getShowLoginInfo() {
        return showLoginInfo;
    }

    public void setShowLoginInfo(boolean showLoginInfo) {
        this.showLoginInfo = showLoginInfo;
    }

    public boolean getShowAccountLink() {
        return showAccountLink;
    }

    public void setShowAccountLink(boolean showAccountLink) {
        this.showAccountLink = showAccountLink;
    }

    public boolean getDocumentViewerEnabled() {
        return documentViewerEnabled;
    }

    public void setDocumentViewerEnabled(boolean documentViewerEnabled) {
        this.documentViewerEnabled = documentViewerEnabled;
    }

    // Copies every key of the base language that a configured language lacks into that language.
    public void adjustLanguages(TaggedProperties baseLanguage) {
        // A null base table fails here with NullPointerException before any language is touched.
        Set baseKeys = baseLanguage.keySet();
        TaggedProperties languageArray[] = languages;
        int count = languageArray.length;
        for (int index = 0; index < count; index++) {
            TaggedProperties language = languageArray[index];
            // Only base keys absent from this language are visited, so existing entries keep their
            // own values; for base keys {title, help} against a language holding only title, just
            // help is copied with the base value.
            for (Object key : Algorithms.difference(baseKeys.iterator(), language.keySet(), new Equal())) {
                language.put(key, baseLanguage.get(key));
            }

        }

    }

    @Override
    public String toString() {
        // Label indices run 6, 5, 4, 1, 3, 2, 0, and logo and redirectionUrl are closed by a
        // quote, so adding or moving a field means matching its label slot.
        return (new StringBuilder()).append(encodedStrings[6]).append(ArrayTools.toString(languages)).append(encodedStrings[5]).append(logo).append('\'').append(encodedStrings[4]).append(appletAllowed).append(encodedStrings[1]).append(redirectionUrl).append('\'').append(encodedStrings[3]).append(showLoginInfo).append(encodedStrings[2]).append(showAccountLink).append(encodedStrings[0]).append(documentViewerEnabled).append('}').toString();
    }

    private static char[] toXorChars(String s) {
        char result[] = s.toCharArray();
        // Only a one-character array is changed here: its char is XORed with 0x64, and then again
        // with 57 by xorToString at position 0. Longer arrays pass through untouched.
        if (result.length < 2)
            result[0] ^= 0x64;
        return result;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char chars[]) {
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            int key;
            // The key cycles with period five by position: for i = 7, 7 % 5 = 2 selects 75. XOR is
            // its own inverse, so running the same loop twice restores the input.
            switch (i % 5) {
            case 0:
                key = 57;
                break;

            case 1:
                key = 49;
                break;

            case 2:
                key = 75;
                break;

            case 3:
                key = 33;
                break;

            default:
                key = 100;
                break;
            }
            int index = i;
            chars[index] = (char)(chars[index] ^ key);
        }

        return (new String(chars)).intern();
    }
}
