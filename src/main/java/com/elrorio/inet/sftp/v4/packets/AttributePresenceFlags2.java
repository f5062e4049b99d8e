/*
 * Maps the version 4 attribute flag word to booleans and back. valueOf reads a received word into
 * a fresh instance, the setters mark more fields as present, and asInteger builds the word to
 * send. Access and modify time share the inherited acModTimePresent, so either bit on input sets
 * it and output writes both bits.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SftpFileAttributes;

/**
 * The valid-attribute-flags of SFTP version 4: size, permissions, access, create and modify times,
 * owner and group names and extensions. Access and modify times travel together.
 */
public class AttributePresenceFlags2 extends SftpFileAttributes.AttributePresenceFlags {

    /**
     * The size, permissions and extended bits come from the superclass; these five are defined
     * here.
     */
    protected static final int SSH_FILEXFER_ATTR_ACCESSTIME = 0x08;
    protected static final int SSH_FILEXFER_ATTR_CREATETIME = 0x10;
    protected static final int SSH_FILEXFER_ATTR_MODIFYTIME = 0x20;
    protected static final int SSH_FILEXFER_ATTR_OWNERGROUP = 0x80;
    protected static final int SSH_FILEXFER_ATTR_SUBSECOND_TIMES = 0x100;

    protected boolean createTimePresent = false;
    protected boolean ownerGroupPresent = false;
    protected boolean subsecondTimesPresent = false;

    static AttributePresenceFlags2 valueOf(int flags) {
        AttributePresenceFlags2 result = new AttributePresenceFlags2();
        result.sizePresent = (flags & SSH_FILEXFER_ATTR_SIZE) != 0;
        result.permissionsPresent = (flags & SSH_FILEXFER_ATTR_PERMISSIONS) != 0;
        // Either time bit alone is enough: 0x08 sets the flag, and asInteger then writes 0x28, so
        // the word does not round-trip exactly.
        result.acModTimePresent = (flags & (SSH_FILEXFER_ATTR_ACCESSTIME | SSH_FILEXFER_ATTR_MODIFYTIME)) != 0;
        result.createTimePresent = (flags & SSH_FILEXFER_ATTR_CREATETIME) != 0;
        result.ownerGroupPresent = (flags & SSH_FILEXFER_ATTR_OWNERGROUP) != 0;
        result.subsecondTimesPresent = (flags & SSH_FILEXFER_ATTR_SUBSECOND_TIMES) != 0;
        result.extendedPresent = (flags & SSH_FILEXFER_ATTR_EXTENDED) != 0;
        return result;
    }

    /**
     * Flags can only be switched on; no method here clears them.
     */
    public void setCreateTimePresent() {
        createTimePresent = true;
    }

    public void setOwnerGroupPresent() {
        ownerGroupPresent = true;
    }

    /**
     * With only create time and owner group present, the word is 0x10 | 0x80 = 0x90.
     */
    @Override
    protected int asInteger() {
        int result = 0;
        if (sizePresent) {
            result |= SSH_FILEXFER_ATTR_SIZE;
        }
        if (permissionsPresent) {
            result |= SSH_FILEXFER_ATTR_PERMISSIONS;
        }
        if (acModTimePresent) {
            result |= SSH_FILEXFER_ATTR_ACCESSTIME | SSH_FILEXFER_ATTR_MODIFYTIME;
        }
        if (createTimePresent) {
            result |= SSH_FILEXFER_ATTR_CREATETIME;
        }
        if (ownerGroupPresent) {
            result |= SSH_FILEXFER_ATTR_OWNERGROUP;
        }
        if (extendedPresent) {
            result |= SSH_FILEXFER_ATTR_EXTENDED;
        }
        return result;
    }
}
