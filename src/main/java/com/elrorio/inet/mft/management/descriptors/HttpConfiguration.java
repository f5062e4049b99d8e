/*
 * Mutable settings holder implementing Configuration for the HTTP service: language property
 * tables, a logo kept as text, an auto-logout timeout, a redirection URL, several display
 * switches, a connection timeout and upload forms. Instances come from three constructors: one
 * that takes every field, a copy constructor that routes through it, and a no-argument one that
 * fills defaults. After construction, setters adjust the fields, and only some of them validate.
 * adjustLanguages fills every language table from a master table, and toString joins label strings
 * with field values. Those labels, LOGO_PIC and one assertion message are built once at class load
 * by xorDecode.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.Equal;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.Set;

public class HttpConfiguration implements Configuration {

    /**
     * Assigned in the static initializer instead of here, so it is a blank final set exactly once
     * at class load.
     */
    public static final String LOGO_PIC;
    /**
     * Default for connectionTimeout, applied only by the no-argument constructor.
     */
    public static final int DEFAULT_TIMEOUT = 600000;
    /**
     * One property table per language; adjustLanguages mutates these tables in place.
     */
    private TaggedProperties[] languages;
    private String logo;
    private AutoLogoutTimeout autoLogoutTimeout;
    private String redirectionUrl;
    private boolean showButtonsShortcuts;
    private boolean showTransferType;
    private boolean showAccountLink;
    private boolean showLoginInfo;
    private boolean showSearch;
    private boolean documentViewerEnabled;
    private boolean emailFileTransferEnabled;
    private long connectionTimeout;
    private Form[] uploadForms;

    /**
     * Stores every argument as given, with none of the null or range checks the setters apply, and
     * keeps the caller's arrays instead of copying them.
     */
    public HttpConfiguration(TaggedProperties[] languages, String logo, AutoLogoutTimeout autoLogoutTimeout,
                             long connectionTimeout, String redirectionUrl, boolean showButtonsShortcuts,
                             boolean showTransferType, boolean showLoginInfo, boolean showAccountLink,
                             boolean showSearch, boolean documentViewerEnabled, boolean emailFileTransferEnabled,
                             Form[] uploadForms) {
        this.languages = languages;
        this.logo = logo;
        this.autoLogoutTimeout = autoLogoutTimeout;
        this.connectionTimeout = connectionTimeout;
        this.redirectionUrl = redirectionUrl;
        this.showButtonsShortcuts = showButtonsShortcuts;
        this.showTransferType = showTransferType;
        this.showLoginInfo = showLoginInfo;
        this.showAccountLink = showAccountLink;
        this.showSearch = showSearch;
        this.documentViewerEnabled = documentViewerEnabled;
        this.emailFileTransferEnabled = emailFileTransferEnabled;
        this.uploadForms = uploadForms;
    }

    /**
     * The getters return the field arrays themselves, so the copy shares its languages and
     * uploadForms arrays and their elements with the source; a change to an element through one is
     * visible through the other.
     */
    public HttpConfiguration(HttpConfiguration configuration) {
        this(configuration.getLanguages(),
                configuration.getLogo(),
                configuration.getAutoLogoutTimeout(),
                configuration.getConnectionTimeout(),
                configuration.getRedirectionUrl(),
                configuration.getShowButtonsShortcuts(),
                configuration.getShowTransferType(),
                configuration.getShowLoginInfo(),
                configuration.getShowAccountLink(),
                configuration.getShowSearch(),
                configuration.getDocumentViewerEnabled(),
                configuration.getEmailFileTransferEnabled(),
                configuration.getUploadForms());
    }

    /**
     * Leaves logo, redirectionUrl and autoLogoutTimeout null; the empty arrays let adjustLanguages
     * loop over languages without a null check.
     */
    public HttpConfiguration() {
        languages = new TaggedProperties[0];
        connectionTimeout = DEFAULT_TIMEOUT;
        showButtonsShortcuts = true;
        showTransferType = true;
        showLoginInfo = true;
        showAccountLink = true;
        showSearch = true;
        documentViewerEnabled = false;
        emailFileTransferEnabled = true;
        uploadForms = new Form[0];
    }

    public TaggedProperties[] getLanguages() {
        return languages;
    }

    public void setLanguages(TaggedProperties[] languages) {
        // Null is refused, so the loop in adjustLanguages always has an array to iterate after
        // this setter.
        Assert.notNull(languages);
        this.languages = languages;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        // A null logo is stored as an empty string, whereas the no-argument constructor leaves the
        // field null.
        this.logo = logo != null ? logo : "";
    }

    public void setLogo(ByteArrayShell logo) {
        // Stores the shell's text form; getLogoBytes later parses that text.
        this.logo = logo.toString();
    }

    public byte[] getLogoBytes() {
        // Parses the stored text with Base64Format; only a null logo, which the constructors can
        // leave, short-circuits to an empty array.
        return logo != null ? Base64Format.parseData(logo) : new byte[0];
    }

    public AutoLogoutTimeout getAutoLogoutTimeout() {
        return autoLogoutTimeout;
    }

    public void setAutoLogoutTimeout(AutoLogoutTimeout autoLogoutTimeout) {
        this.autoLogoutTimeout = autoLogoutTimeout;
    }

    public boolean getShowButtonsShortcuts() {
        return showButtonsShortcuts;
    }

    public void setShowButtonsShortcuts(boolean showButtonsShortcuts) {
        this.showButtonsShortcuts = showButtonsShortcuts;
    }

    public String getRedirectionUrl() {
        return redirectionUrl;
    }

    public void setRedirectionUrl(String redirectionUrl) {
        // Null is refused here even though the no-argument constructor leaves this field null.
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

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // The value must pass Assert.greater against zero, so zero and negatives are refused; the
        // message is entry 13 of encodedStrings, an index toString does not use.
        Assert.greater(connectionTimeout, 0L, encodedStrings[13]);
        this.connectionTimeout = connectionTimeout;
    }

    public boolean getShowTransferType() {
        return showTransferType;
    }

    public void setShowTransferType(boolean showTransferType) {
        this.showTransferType = showTransferType;
    }

    public boolean getDocumentViewerEnabled() {
        return documentViewerEnabled;
    }

    public void setDocumentViewerEnabled(boolean documentViewerEnabled) {
        this.documentViewerEnabled = documentViewerEnabled;
    }

    public boolean getUseFlashUploadComponent() {
        return false;
    }

    public void setUseFlashUploadComponent(boolean useFlashUploadComponent) {

    }

    public boolean getEmailFileTransferEnabled() {
        return emailFileTransferEnabled;
    }

    public void setEmailFileTransferEnabled(boolean emailFileTransferEnabled) {
        this.emailFileTransferEnabled = emailFileTransferEnabled;
    }

    public Form[] getUploadForms() {
        return uploadForms;
    }

    public void setUploadForms(Form[] uploadForms) {
        this.uploadForms = uploadForms;
    }

    public boolean getShowSearch() {
        return showSearch;
    }

    public void setShowSearch(boolean showSearch) {
        this.showSearch = showSearch;
    }

    public void adjustLanguages(TaggedProperties langsWithAllKeys) {
        // The master table's keys are the full set that each language should end up holding.
        Set keys = langsWithAllKeys.keySet();
        for (TaggedProperties langProps : languages) {
            // For each language, Algorithms.difference compares the master keys with that
            // language's keys using an Equal functor, and only the keys it yields are written,
            // each with the master's value.
            for (Object key : Algorithms.difference(keys.iterator(), langProps.keySet(), new Equal())) {
                langProps.put(key, langsWithAllKeys.get(key));
            }
        }
    }

    @Override
    public String toString() {
        // logo and redirectionUrl get a closing apostrophe appended, and arrays go through
        // ArrayTools.toString; labels are taken from encodedStrings out of index order, so a new
        // field needs its own new index and table entry.
        return encodedStrings[3] +
                ArrayTools.toString(languages) +
                encodedStrings[8] +
                logo + '\'' +
                encodedStrings[6] +
                autoLogoutTimeout +
                encodedStrings[11] +
                redirectionUrl + '\'' +
                encodedStrings[10] +
                showButtonsShortcuts +
                encodedStrings[12] +
                showTransferType +
                encodedStrings[9] +
                showAccountLink +
                encodedStrings[1] +
                showLoginInfo +
                encodedStrings[5] +
                showSearch +
                encodedStrings[2] +
                documentViewerEnabled +
                encodedStrings[7] +
                emailFileTransferEnabled +
                encodedStrings[4] +
                connectionTimeout +
                encodedStrings[0] +
                ArrayTools.toString(uploadForms) +
                '}';
    }

    private static char[] prepareChars(String data) {
        char[] chars = data.toCharArray();
        // For input under two characters the first character is XORed with 0x52 here and again
        // with 0x6 in xorDecode, so a one-character input ends up XORed with 0x54 in total.
        if (chars.length < 2) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        // Overwrites the passed array in place; the key follows i % 5, so index 5 reuses 0x6 and
        // index 7 uses 0x35.
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x6;
                    break;
                case 1:
                    key = 0x46;
                    break;
                case 2:
                    key = 0x35;
                    break;
                case 3:
                    key = 0x6e;
                    break;
                default:
                    key = 0x52;
                    break;
            }
            chars[i] = (char) (ch ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    static {
        // Runs before the encodedStrings declaration below; a blank final may be assigned by
        // simple name ahead of its declaration, and since that declaration has no initializer,
        // this is its only assignment.
        LOGO_PIC = xorDecode(prepareChars(""));
        encodedStrings = new String[]{xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars(""))};
    }

    private static final String[] encodedStrings;
}
