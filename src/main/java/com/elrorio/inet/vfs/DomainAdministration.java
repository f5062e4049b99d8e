/*
 * Holds a domain's administration limits and permission flags as a mutable value object: counts as
 * nullable Integers, switches as booleans, and one directory string. Values arrive through the
 * full constructor, the setters, or a copy of another instance. Only the URL branding and drop
 * zone maximums are checked, and only in their setters, which reject non-null values below one.
 * toString joins every field into one line using labels built once at class load, when each
 * literal passes through toChars and then decode into the static strings array.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

public class DomainAdministration {
    /**
     * May be null; neither the constructor nor the setter checks it.
     */
    private Integer maxOwnedCount;
    private boolean manageNonOwned;
    private boolean allowGroupAssignment;
    private boolean allowResourceMapping;
    private String restrictDir;
    private boolean shareQuotas;
    private boolean allowSetPhoneAuth;
    private boolean allowUrlBranding;
    private Integer maxUrlBrandings;
    private boolean allowDropZone;
    private Integer maxDropZones;
    private boolean allowManagePublicContact;
    private boolean allowSystemPgpKeyAssignment;

    /**
     * Assigns every field directly, so unlike setMaxUrlBrandings and setMaxDropZones it accepts
     * zero or negative maximums without an assertion.
     */
    public DomainAdministration(Integer maxOwnedCount, boolean manageNonOwned, boolean allowGroupAssignment,
                                boolean allowResourceMapping, String restrictDir, boolean shareQuotas, boolean allowSetPhoneAuth,
                                boolean allowUrlBranding, Integer maxUrlBrandings, boolean allowDropZone, Integer maxDropZones,
                                boolean allowManagePublicContact, boolean allowSystemPgpKeyAssignment) {
        this.maxOwnedCount = maxOwnedCount;
        this.manageNonOwned = manageNonOwned;
        this.allowGroupAssignment = allowGroupAssignment;
        this.allowResourceMapping = allowResourceMapping;
        this.restrictDir = restrictDir;
        this.shareQuotas = shareQuotas;
        this.allowSetPhoneAuth = allowSetPhoneAuth;
        this.allowUrlBranding = allowUrlBranding;
        this.maxUrlBrandings = maxUrlBrandings;
        this.allowDropZone = allowDropZone;
        this.maxDropZones = maxDropZones;
        this.allowManagePublicContact = allowManagePublicContact;
        this.allowSystemPgpKeyAssignment = allowSystemPgpKeyAssignment;
    }

    /**
     * Leaves every boolean false and every Integer and the String null.
     */
    public DomainAdministration() {
    }

    /**
     * Copies field by field through the full constructor; the String and the Integer maximums are
     * shared references, but both types are immutable, so later setter calls on either object do
     * not affect the other.
     */
    public DomainAdministration(DomainAdministration src) {
        this(src.maxOwnedCount, src.manageNonOwned, src.allowGroupAssignment, src.allowResourceMapping, src.restrictDir,
                src.shareQuotas, src.allowSetPhoneAuth, src.allowUrlBranding, src.maxUrlBrandings, src.allowDropZone, src.maxDropZones,
                src.allowManagePublicContact, src.allowSystemPgpKeyAssignment);
    }

    public Integer getMaxOwnedCount() {
        return maxOwnedCount;
    }

    public void setMaxOwnedCount(Integer maxOwnedCount) {
        this.maxOwnedCount = maxOwnedCount;
    }

    public boolean isManageNonOwned() {
        return manageNonOwned;
    }

    public void setManageNonOwned(boolean manageNonOwned) {
        this.manageNonOwned = manageNonOwned;
    }

    public boolean isAllowGroupAssignment() {
        return allowGroupAssignment;
    }

    public void setAllowGroupAssignment(boolean allowGroupAssignment) {
        this.allowGroupAssignment = allowGroupAssignment;
    }

    public boolean isAllowResourceMapping() {
        return allowResourceMapping;
    }

    public void setAllowResourceMapping(boolean allowResourceMapping) {
        this.allowResourceMapping = allowResourceMapping;
    }

    public String getRestrictDir() {
        return restrictDir;
    }

    public void setRestrictDir(String restrictDir) {
        this.restrictDir = restrictDir;
    }

    public boolean isShareQuotas() {
        return shareQuotas;
    }

    public void setShareQuotas(boolean shareQuotas) {
        this.shareQuotas = shareQuotas;
    }

    public boolean isAllowSetPhoneAuth() {
        return allowSetPhoneAuth;
    }

    public void setAllowSetPhoneAuth(boolean allowSetPhoneAuth) {
        this.allowSetPhoneAuth = allowSetPhoneAuth;
    }

    public boolean isAllowUrlBranding() {
        return allowUrlBranding;
    }

    public void setAllowUrlBranding(boolean allowUrlBranding) {
        this.allowUrlBranding = allowUrlBranding;
    }

    public Integer getMaxUrlBrandings() {
        return maxUrlBrandings;
    }

    public void setMaxUrlBrandings(Integer maxUrlBrandings) {
        // Null passes, so the limit can be cleared; any non-null value must be at least 1, e.g. 0
        // fails the assertion and 1 passes, with strings[14] as the message.
        Assert.isTrue(maxUrlBrandings == null || maxUrlBrandings > 0, strings[14]);

        this.maxUrlBrandings = maxUrlBrandings;
    }

    public boolean isAllowDropZone() {
        return allowDropZone;
    }

    public void setAllowDropZone(boolean allowDropZone) {
        this.allowDropZone = allowDropZone;
    }

    public Integer getMaxDropZones() {
        return maxDropZones;
    }

    public void setMaxDropZones(Integer maxDropZones) {
        // Same rule as setMaxUrlBrandings, e.g. 0 is rejected and 1 is kept, with strings[13] as
        // the message.
        Assert.isTrue(maxDropZones == null || maxDropZones > 0, strings[13]);

        this.maxDropZones = maxDropZones;
    }

    public boolean isAllowManagePublicContact() {
        return allowManagePublicContact;
    }

    public void setAllowManagePublicContact(boolean allowManagePublicContact) {
        this.allowManagePublicContact = allowManagePublicContact;
    }

    public boolean isAllowSystemPgpKeyAssignment() {
        return allowSystemPgpKeyAssignment;
    }

    public void setAllowSystemPgpKeyAssignment(boolean allowSystemPgpKeyAssignment) {
        this.allowSystemPgpKeyAssignment = allowSystemPgpKeyAssignment;
    }

    public String toString() {
        // Labels are interleaved with field values in declaration order; restrictDir alone gets a
        // closing quote appended here, and null fields print as "null" through string
        // concatenation.
        return strings[4] + maxOwnedCount + strings[6] +
                manageNonOwned + strings[1] +
                allowGroupAssignment + strings[9] +
                allowResourceMapping + strings[7] +
                restrictDir + '\'' + strings[3] + shareQuotas +
                strings[0] + allowSetPhoneAuth + strings[8] +
                allowUrlBranding + strings[12] + maxUrlBrandings +
                strings[5] + allowDropZone + strings[10] +
                maxDropZones + strings[11] + allowManagePublicContact +
                strings[2] + allowSystemPgpKeyAssignment;
    }

    /**
     * Assigned once in the static block; toString and the two assertions read it by fixed index,
     * so reordering entries changes which label appears where.
     */
    private static final String[] strings;

    static {
        // Entries are computed in array order during class initialization, so an exception from
        // any of them stops the class from loading.
        strings = new String[]{
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    }

    /**
     * For a one-character input, XORs that character with 0x0050, the same key decode applies at
     * indexes 4, 9, 14 and so on; inputs of two or more characters come back unchanged.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x0050;
        }

        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index mod 5, e.g. index 7
     * gives 7 % 5 = 2 and key 0x0054; the argument array itself is overwritten.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x0013;
                    break;
                case 1:
                    chars[i] ^= 0x0049;
                    break;
                case 2:
                    chars[i] ^= 0x0054;
                    break;
                case 3:
                    chars[i] ^= 0x0049;
                    break;
                default:
                    chars[i] ^= 0x0050;
                    break;
            }
        }

        // Interning returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }
}
