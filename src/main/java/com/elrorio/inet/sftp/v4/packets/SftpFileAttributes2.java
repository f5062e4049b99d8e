/*
 * Reads and writes the attribute block of SFTP version 4. readFrom turns the flags word into an
 * AttributePresenceFlags2, then reads each field in wire order only when its flag is set. writeTo
 * walks the same order using the inherited flags, which must be an AttributePresenceFlags2. The
 * file type travels twice, as its own byte and in the type bits of the permission mode. Reading
 * merges the byte into a mode that lacks type bits, and writing derives the byte from the
 * permissions' type.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File attributes in the layout of SFTP version 4: flags, file type, then size, owner and group
 * names, permissions and 64-bit times, each present only when its flag is set.
 */
public class SftpFileAttributes2 extends SftpFileAttributes {

    protected static final int SSH_FILEXFER_TYPE_REGULAR = 1;
    protected static final int SSH_FILEXFER_TYPE_DIRECTORY = 2;
    protected static final int SSH_FILEXFER_TYPE_SYMLINK = 3;
    /**
     * Wire values of the type byte; any other value read leaves the mode's type bits at zero.
     */
    protected static final int SSH_FILEXFER_TYPE_UNKNOWN = 5;

    /**
     * Stays UNKNOWN unless read from the wire; writeTo sends it only when the permissions give no
     * known type.
     */
    protected int fileType = SSH_FILEXFER_TYPE_UNKNOWN;
    protected String owner = "";
    protected String group = "";
    protected long createTime = 0L;

    public SftpFileAttributes2() {
        // Installs version 4 flags so the cast in writeTo holds for attributes built here.
        flags = new AttributePresenceFlags2();
    }

    public static SftpFileAttributes readFrom(InputStream in, String encoding) throws IOException {
        SftpFileAttributes2 result = new SftpFileAttributes2();
        AttributePresenceFlags2 presence = AttributePresenceFlags2.valueOf(SshUint32.readIntFrom(in));
        result.flags = presence;
        // The type byte follows the flags word unconditionally; no flag guards it.
        result.fileType = SshByte.readValue(in);
        if (presence.isSizePresent()) {
            result.size = SshUint64.readLongFrom(in);
        }
        if (presence.ownerGroupPresent) {
            result.owner = SshString.readValue(in, encoding);
            result.group = SshString.readValue(in, encoding);
        }
        if (presence.isPermissionsPresent()) {
            int mode = SshUint32.readIntFrom(in);
            // Mode bits 0xf000 hold the file type, and when the server left them zero the type
            // byte fills them. For example, mode 0644 with type byte 2 gains JFileType.DIRECTORY's
            // code, while a type byte of 5 adds 0.
            if ((mode & 0xf000) == 0) {
                mode |= result.fileType == SSH_FILEXFER_TYPE_DIRECTORY ? JFileType.DIRECTORY.getCode()
                    : result.fileType == SSH_FILEXFER_TYPE_SYMLINK ? JFileType.SYMBOLIC.getCode()
                    : result.fileType == SSH_FILEXFER_TYPE_REGULAR ? JFileType.REGULAR.getCode() : 0;
            }
            result.permissions = new JFilePermissions(mode);
        }
        // Access, create and modify times arrive in that order; access and modify share one flag,
        // so both or neither are present.
        if (presence.isAcModTimePresent()) {
            result.atime = readTime(in, presence);
        }
        if (presence.createTimePresent) {
            result.createTime = readTime(in, presence);
        }
        if (presence.isAcModTimePresent()) {
            result.mtime = readTime(in, presence);
        }
        if (presence.isExtendedPresent()) {
            for (int count = SshUint32.readIntFrom(in); count > 0; count--) {
                // Names are decoded with the encoding; values stay raw bytes.
                result.setExtension(SshString.readValue(in, encoding), SshString.readValue(in));
            }
        }
        return result;
    }

    /**
     * Returns whole seconds; when the subsecond flag is set, the 32-bit field after each time is
     * read and dropped so the next field starts in the right place.
     */
    private static long readTime(InputStream in, AttributePresenceFlags2 presence) throws IOException {
        long seconds = SshUint64.readLongFrom(in);
        if (presence.subsecondTimesPresent) {
            SshUint32.readLongFrom(in);
        }
        return seconds;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        AttributePresenceFlags2 presence = (AttributePresenceFlags2) flags;
        presence.writeTo(out);
        int type = fileType;
        // A known type in the permissions wins over fileType; for example, directory permissions
        // send byte 2 even if fileType is still 5.
        if (permissions != null && permissions.getType() != JFileType.UNKNOWN) {
            type = permissions.getType() == JFileType.DIRECTORY ? SSH_FILEXFER_TYPE_DIRECTORY
                : permissions.getType() == JFileType.SYMBOLIC ? SSH_FILEXFER_TYPE_SYMLINK
                : permissions.getType() == JFileType.REGULAR ? SSH_FILEXFER_TYPE_REGULAR : SSH_FILEXFER_TYPE_UNKNOWN;
        }
        SshByte.writeValue(type, out);
        if (presence.isSizePresent()) {
            SshUint64.writeLongTo(size, out);
        }
        if (presence.ownerGroupPresent) {
            SshString.writeValue(owner, encoding, out);
            SshString.writeValue(group, encoding, out);
        }
        if (presence.isPermissionsPresent()) {
            // Only the low 12 bits go out, because the type is already carried by the type byte.
            SshUint32.writeIntTo(permissions.intValue() & 0xfff, out);
        }
        if (presence.isAcModTimePresent()) {
            SshUint64.writeLongTo(atime, out);
        }
        if (presence.createTimePresent) {
            SshUint64.writeLongTo(createTime, out);
        }
        if (presence.isAcModTimePresent()) {
            SshUint64.writeLongTo(mtime, out);
        }
        writeExtensionsTo(out, encoding);
    }
}
