/*
 * Holds the settings for an outgoing mail service as a mutable bean: server host, port and
 * connection type, login credentials, two key aliases, sender, and options for ad hoc transfers,
 * password protection, link expiry, download limits and allowed recipients. The full constructor
 * and the setters check most arguments through Assert before storing them. The no-argument
 * constructor leaves those references unset and seeds only the download limit, password type and
 * domain list. toString labels each field with strings that the static block builds once at class
 * load, passing each entry through xorChars and then decodeString.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

import java.util.Collections;
import java.util.List;

public class EmailServiceConfiguration {

    /**
     * Codes for passwordProtectionType. The no-argument constructor picks RANDOM_PASSWORD, but the
     * full constructor and setPasswordProtectionType store any int without comparing it to these
     * two.
     */
    public static final int RANDOM_PASSWORD = 1;
    public static final int CUSTOM_PASSWORD = 2;
    private String host;
    private int port;
    private String connectionType;
    private String username;
    private String password;
    private String encryptionKeyAlias;
    private String signingKeyAlias;
    private String sender;
    private String debugFile;
    private boolean enableAdHocTransfer;
    private boolean enablePasswordProtection;
    private int passwordProtectionType;
    private LinkExpiresRange linkExpiresRange;
    /**
     * Starts at 5 only through the no-argument constructor; the other constructor and the setter
     * store any int as given.
     */
    private int maxDownloadsDefault;
    private boolean publicContactRecipientsAllowed;
    private boolean topLevelDomainRecipientsAllowed;
    /**
     * Kept as the caller's own list reference. The no-argument constructor starts it as
     * Collections.emptyList(), which is immutable, so code that wants to add to the list returned
     * by the getter must first install a mutable list through the setter.
     */
    private List<String> allowedTopLevelDomains;
    private boolean enabled;
    /**
     * Labels for toString and the port check, filled once by the static block. Each use reads a
     * fixed index, so reordering the initializer changes which label each place prints.
     */
    private static final String[] encodedStrings;

    /**
     * Every reference argument except debugFile goes through Assert.notNull, and port must lie in
     * 1..65535 inclusive: 25 or 465 pass, while 0 or 70000 do not. The boolean and int options are
     * stored unchecked.
     */
    public EmailServiceConfiguration(String host, int port, String connectionType, String username, String password,
                                     String encryptionKeyAlias, String signingKeyAlias, String sender, String debugFile,
                                     boolean enableAdHocTransfer, boolean enablePasswordProtection, int passwordProtectionType,
                                     LinkExpiresRange linkExpiresRange, int maxDownloadsDefault, boolean publicContactRecipientsAllowed,
                                     boolean topLevelDomainRecipientsAllowed, List<String> allowedTopLevelDomains, boolean enabled) {
        Assert.notNull(host);
        this.host = host;
        Assert.inRangeInclusive(port, 1L, 65535L, encodedStrings[18]);
        this.port = port;
        Assert.notNull(connectionType);
        this.connectionType = connectionType;
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(password);
        this.password = password;
        Assert.notNull(encryptionKeyAlias);
        this.encryptionKeyAlias = encryptionKeyAlias;
        Assert.notNull(signingKeyAlias);
        this.signingKeyAlias = signingKeyAlias;
        Assert.notNull(sender);
        this.sender = sender;
        // debugFile is the only string that is not checked here, so it may be null.
        this.debugFile = debugFile;
        this.enableAdHocTransfer = enableAdHocTransfer;
        this.enablePasswordProtection = enablePasswordProtection;
        this.passwordProtectionType = passwordProtectionType;
        Assert.notNull(linkExpiresRange);
        this.linkExpiresRange = linkExpiresRange;
        this.maxDownloadsDefault = maxDownloadsDefault;
        this.publicContactRecipientsAllowed = publicContactRecipientsAllowed;
        this.topLevelDomainRecipientsAllowed = topLevelDomainRecipientsAllowed;
        Assert.notNull(allowedTopLevelDomains);
        this.allowedTopLevelDomains = allowedTopLevelDomains;
        this.enabled = enabled;
    }

    /**
     * Host, port, credentials, aliases, sender and linkExpiresRange keep their Java defaults
     * (null, and 0 for port) until their setters run. Until then the getters can return null, and
     * getPort returns a value below the range the setter enforces.
     */
    public EmailServiceConfiguration() {
        this.maxDownloadsDefault = 5;
        this.passwordProtectionType = RANDOM_PASSWORD;
        this.allowedTopLevelDomains = Collections.emptyList();
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // Uses the same inclusive range as the constructor, so any port that enters through either
        // path lies in 1..65535.
        Assert.inRangeInclusive(port, 1L, 65535L, encodedStrings[18]);
        this.port = port;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        Assert.notNull(connectionType);
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getEncryptionKeyAlias() {
        return encryptionKeyAlias;
    }

    public void setEncryptionKeyAlias(String encryptionKeyAlias) {
        Assert.notNull(encryptionKeyAlias);
        this.encryptionKeyAlias = encryptionKeyAlias;
    }

    public String getSigningKeyAlias() {
        return signingKeyAlias;
    }

    public void setSigningKeyAlias(String signingKeyAlias) {
        Assert.notNull(signingKeyAlias);
        this.signingKeyAlias = signingKeyAlias;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        Assert.notNull(sender);
        this.sender = sender;
    }

    public String getDebugFile() {
        return debugFile;
    }

    /**
     * Unlike the other string setters, this one accepts null.
     */
    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    public boolean isEnableAdHocTransfer() {
        return enableAdHocTransfer;
    }

    public void setEnableAdHocTransfer(boolean enableAdHocTransfer) {
        this.enableAdHocTransfer = enableAdHocTransfer;
    }

    public boolean isEnablePasswordProtection() {
        return enablePasswordProtection;
    }

    public void setEnablePasswordProtection(boolean enablePasswordProtection) {
        this.enablePasswordProtection = enablePasswordProtection;
    }

    public int getPasswordProtectionType() {
        return passwordProtectionType;
    }

    /**
     * Any int is stored, including values other than RANDOM_PASSWORD and CUSTOM_PASSWORD.
     */
    public void setPasswordProtectionType(int passwordProtectionType) {
        this.passwordProtectionType = passwordProtectionType;
    }

    public LinkExpiresRange getLinkExpiresRange() {
        return linkExpiresRange;
    }

    public void setLinkExpiresRange(LinkExpiresRange linkExpiresRange) {
        Assert.notNull(linkExpiresRange);
        this.linkExpiresRange = linkExpiresRange;
    }

    public int getMaxDownloadsDefault() {
        return maxDownloadsDefault;
    }

    public void setMaxDownloadsDefault(int maxDownloadsDefault) {
        this.maxDownloadsDefault = maxDownloadsDefault;
    }

    public boolean isPublicContactRecipientsAllowed() {
        return publicContactRecipientsAllowed;
    }

    public void setPublicContactRecipientsAllowed(boolean publicContactRecipientsAllowed) {
        this.publicContactRecipientsAllowed = publicContactRecipientsAllowed;
    }

    public boolean isTopLevelDomainRecipientsAllowed() {
        return topLevelDomainRecipientsAllowed;
    }

    public void setTopLevelDomainRecipientsAllowed(boolean topLevelDomainRecipientsAllowed) {
        this.topLevelDomainRecipientsAllowed = topLevelDomainRecipientsAllowed;
    }

    /**
     * Returns the stored list itself, so a change made through it is seen by this configuration.
     */
    public List<String> getAllowedTopLevelDomains() {
        return allowedTopLevelDomains;
    }

    public void setAllowedTopLevelDomains(List<String> allowedTopLevelDomains) {
        Assert.notNull(allowedTopLevelDomains);
        // The reference is stored as passed, so the caller and this object share the list
        // afterwards.
        this.allowedTopLevelDomains = allowedTopLevelDomains;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        // Puts a table label before each field value and closes with a brace. String fields get a
        // trailing quote, and a null field prints as "null" through string concatenation. The
        // password field's value is not appended.
        return encodedStrings[1] + host + '\'' +
                encodedStrings[10] + port +
                encodedStrings[13] + connectionType + '\'' +
                encodedStrings[6] + username + '\'' +
                encodedStrings[2] + encodedStrings[17] + encryptionKeyAlias + '\'' +
                encodedStrings[9] + signingKeyAlias + '\'' +
                encodedStrings[8] + sender + '\'' +
                encodedStrings[5] + debugFile + '\'' +
                encodedStrings[4] + enableAdHocTransfer +
                encodedStrings[16] + enablePasswordProtection +
                encodedStrings[15] + passwordProtectionType +
                encodedStrings[0] + linkExpiresRange +
                encodedStrings[11] + maxDownloadsDefault +
                encodedStrings[12] + publicContactRecipientsAllowed +
                encodedStrings[3] + topLevelDomainRecipientsAllowed +
                encodedStrings[7] + allowedTopLevelDomains +
                encodedStrings[14] + enabled +
                '}';
    }

    static {
        // The array is assigned to the final field only after all 19 entries are set.
        String[] strings = new String[19];
        strings[0] = decodeString(xorChars(""));
        strings[1] = decodeString(xorChars(""));
        strings[2] = decodeString(xorChars(""));
        strings[3] = decodeString(xorChars(""));
        strings[4] = decodeString(xorChars(""));
        strings[5] = decodeString(xorChars(""));
        strings[6] = decodeString(xorChars(""));
        strings[7] = decodeString(xorChars(""));
        strings[8] = decodeString(xorChars(""));
        strings[9] = decodeString(xorChars(""));
        strings[10] = decodeString(xorChars(""));
        strings[11] = decodeString(xorChars(""));
        strings[12] = decodeString(xorChars(""));
        strings[13] = decodeString(xorChars(""));
        strings[14] = decodeString(xorChars(""));
        strings[15] = decodeString(xorChars(""));
        strings[16] = decodeString(xorChars(""));
        strings[17] = decodeString(xorChars(""));
        strings[18] = decodeString(xorChars(""));
        encodedStrings = strings;
    }

    // Single-character strings get an extra XOR before decoding
    private static char[] xorChars(String key) {
        // toCharArray gives a fresh array, so decodeString can change it in place. A one-character
        // input is first XORed with 83; decodeString then XORs it with 16 at position 0, so that
        // character is changed twice.
        char[] result = key.toCharArray();
        if (result.length < 2) {
            result[0] ^= 83;
        }

        return result;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] value) {
        // The key for position i is KEYS[i % 5]. For example, position 7 uses KEYS[2], which is
        // 113, and position 10 wraps back to KEYS[0], which is 16.
        char[] KEYS = {16, 47, 113, 37, 83};
        char[] chars = value;
        int length = value.length;

        // The assignment only re-reads the unchanged length, so the loop runs exactly once per
        // character.
        for(int i = 0; (length = length) > i; ++i) {
            char c = chars[i];
            int index = i % KEYS.length;
            chars[i] = (char)(c ^ KEYS[index]);
        }

        // intern returns the pooled instance, so two equal decoded strings end up as one shared
        // object.
        return (new String(chars)).intern();
    }
}
