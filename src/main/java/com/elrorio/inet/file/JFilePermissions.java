/*
 * Represents a Unix-style file mode as a JFileType plus owner, group and other Permission triples,
 * convertible between an int mode and a ten-character listing string. The int constructor splits
 * the mode into three-bit groups, and intValue joins them back, so mode 0x41ED yields DIRECTORY,
 * rwx, r-x and r-x, and then intValue returns 0x41ED again. The string constructor reads the type
 * from the first character and the triples from positions 1-3, 4-6 and 7 onward, and toString
 * rebuilds the same layout. Each Permission(String) call may flip AbstractEvent.flipped, depending
 * on JAcl.toggle, so building from a string can flip it up to three times.
 */
package com.elrorio.inet.file;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class JFilePermissions {

    /**
     * An immutable read, write and execute triple that converts between booleans, a three-bit int
     * with read worth 4, and an rwx-style string using '-' for a missing right.
     */
    public static final class Permission {

        public Permission(boolean readAllowed, boolean writeAllowed, boolean executeAllowed) {
            this.readable = readAllowed;
            this.writable = writeAllowed;
            this.executable = executeAllowed;
        }

        /**
         * Only the low three bits count, so 6 gives read and write without execute, and 8 gives no
         * rights at all.
         */
        public Permission(int permission) {
            this.readable = (permission & READ_BIT) != 0;
            this.writable = (permission & WRITE_BIT) != 0;
            this.executable = (permission & EXECUTE_BIT) != 0;
        }

        /**
         * JAcl.toggle is read first, so the flip at the end depends on its value when construction
         * began.
         */
        public Permission(String strPermission) {
            boolean toggle = JAcl.toggle;
            Assert.notNull(strPermission, strings[1]);
            // Only the first three characters are checked and read, and any extra characters are
            // ignored.
            Assert.greaterOrEqual(strPermission.length(), 3L, strings[2]);
            // Each position accepts only its own letter or '-', so a string such as "wr-" fails
            // the first check.
            Assert.isTrue(
                    strPermission.charAt(0) == READ_CHAR || strPermission.charAt(0) == NO_ACCESS_CHAR,
                    strings[0] + strPermission
            );
            Assert.isTrue(
                    strPermission.charAt(1) == WRITE_CHAR || strPermission.charAt(1) == NO_ACCESS_CHAR,
                    strings[0] + strPermission
            );
            Assert.isTrue(
                    strPermission.charAt(2) == EXECUTE_CHAR || strPermission.charAt(2) == NO_ACCESS_CHAR,
                    strings[0] + strPermission
            );
            this.readable = strPermission.charAt(0) == READ_CHAR;
            this.writable = strPermission.charAt(1) == WRITE_CHAR;
            this.executable = strPermission.charAt(2) == EXECUTE_CHAR;
            // flips AbstractEvent's flag while the shared toggle is set
            if (toggle) {
                AbstractEvent.flipped = !AbstractEvent.flipped;
            }
        }

        public boolean readAllowed() {
            return readable;
        }

        public boolean writeAllowed() {
            return writable;
        }

        public boolean executeAllowed() {
            return executable;
        }

        /**
         * This is the inverse of the int constructor, so r-x gives 4 | 0 | 1 = 5.
         */
        public int intValue() {
            return (readable ? READ_BIT : 0) | (writable ? WRITE_BIT : 0) | (executable ? EXECUTE_BIT : 0);
        }

        @Override
        public String toString() {
            StringBuffer accum = new StringBuffer();
            accum.append(readable ? READ_CHAR : NO_ACCESS_CHAR);
            accum.append(writable ? WRITE_CHAR : NO_ACCESS_CHAR);
            accum.append(executable ? EXECUTE_CHAR : NO_ACCESS_CHAR);
            return accum.toString();
        }

        /**
         * These bit values give the octal digit of one permission group, and the enclosing class
         * shifts that digit into place by 6 or 3 or leaves it as is.
         */
        private static final int READ_BIT = 0x04;
        private static final int WRITE_BIT = 0x02;
        private static final int EXECUTE_BIT = 0x01;
        private static final char READ_CHAR = 'r';
        private static final char WRITE_CHAR = 'w';
        private static final char EXECUTE_CHAR = 'x';
        private static final char NO_ACCESS_CHAR = '-';
        private final boolean readable;
        private final boolean writable;
        private final boolean executable;
        /**
         * Three labels are used as the text passed with the checks in the string constructor.
         */
        private static final String[] strings = new String[]{
            (fromXorChars(toXorChars(""))),
            (fromXorChars(toXorChars(""))),
            (fromXorChars(toXorChars(""))),
        };


        /**
         * A new array is copied from the argument, and only a one-character input has its first
         * char masked with KChar.
         */
        private static char[] toXorChars(String string) {
            char[] result = string.toCharArray();
            if (result.length < 2) {
                result[0] = (char) (KChar ^ result[0]);
            }
            return result;
        }

        // decodes an XOR-masked string with a five-value repeating key
        private static String fromXorChars(char[] uchars) {
            // Each char is XORed in place with the key slot for its position modulo five, and the
            // interned result is returned.
            char[] buf = uchars;
            for (int i = 0; i < buf.length; i++) {
                final int keyIndex = i % 5;
                int xor;
                switch (keyIndex) {
                    case 0:
                        xor = 0x19;
                        break;
                    case 1:
                        xor = 0x47;
                        break;
                    case 2:
                        xor = 0x3e;
                        break;
                    case 3:
                        xor = 0x4a;
                        break;
                    default:
                        xor = KChar;
                }
                buf[i] = (char) (buf[i] ^ xor);
            }
            return new String(buf).intern();
        }

        private static final int KChar = 0x03;

    }

    /**
     * Each part is checked with Assert.notNull before any field is set, and the given Permission
     * objects are kept rather than copied, which is sound because Permission is immutable.
     */
    public JFilePermissions(
            JFileType type,
            Permission owner,
            Permission group,
            Permission other) {
        Assert.notNull(type);
        Assert.notNull(owner);
        Assert.notNull(group);
        Assert.notNull(other);
        this.type = type;
        this.ownerPermission = owner;
        this.groupPermission = group;
        this.otherPermission = other;
    }

    /**
     * Bits above the type field are not examined, and the type comes only from bits 0xf000, so a
     * mode whose type bits match no known code gets UNKNOWN.
     */
    public JFilePermissions(int mode) {
        this.type = JFileType.getTypeFor(mode);
        this.ownerPermission = new Permission((mode >>> 6) & MASK);
        this.groupPermission = new Permission((mode >>> 3) & MASK);
        this.otherPermission = new Permission(mode & MASK);
    }

    /**
     * The first character is not validated, so an unrecognised letter gives UNKNOWN. For strings
     * longer than ten characters, substring(7) keeps the tail, which the Permission constructor
     * then ignores beyond its first three chars.
     */
    public JFilePermissions(String strPermissions) {
        Assert.notNull(strPermissions, strings[1]);
        Assert.greaterOrEqual(strPermissions.length(), 10L, strings[0]);
        this.type = JFileType.getTypeFor(strPermissions);
        this.ownerPermission = new Permission(strPermissions.substring(1, 4));
        this.groupPermission = new Permission(strPermissions.substring(4, 7));
        this.otherPermission = new Permission(strPermissions.substring(7));
    }

    public JFileType getType() {
        return type;
    }

    public Permission getOwnerPermission() {
        return ownerPermission;
    }

    public Permission getGroupPermission() {
        return groupPermission;
    }

    public Permission getOtherPermission() {
        return otherPermission;
    }

    /**
     * The type code fills bits 12-15 and cannot collide with the permission bits 0-8. UNKNOWN adds
     * code 0, so only the permission bits remain.
     */
    public int intValue() {
        return type.getCode()
                | (ownerPermission.intValue() << 6)
                | (groupPermission.intValue() << 3)
                | (otherPermission.intValue());
    }

    @Override
    public String toString() {
        // For UNKNOWN, the leading character is a space, so the result is still ten characters
        // long.
        return type.getCharacter() + ownerPermission.toString() + groupPermission.toString() + otherPermission.toString();
    }

    /**
     * MASK keeps one three-bit group after the int constructor's shift.
     */
    private static final int MASK = 7;
    private final JFileType type;
    private final Permission ownerPermission;
    private final Permission groupPermission;
    private final Permission otherPermission;
    /**
     * Two labels, used with the null and length checks in the string constructor.
     */
    private static final String[] strings = new String[]{
        (fromXorChars(toXorChars(""))),
        (fromXorChars(toXorChars(""))),
    };


    /**
     * The argument string is never changed, because only a copy of its chars is modified, and a
     * one-character input has its first char masked with aChar.
     */
    private static char[] toXorChars(String string) {
        char[] result = string.toCharArray();
        if (result.length < 2) {
            result[0] = (char) (aChar ^ result[0]);
        }
        return result;
    }

    // decodes an XOR-masked string with a five-value repeating key
    private static String fromXorChars(char[] uchars) {
        // Works in place on the copied array with this class's own key values, so these labels
        // never depend on the nested Permission keys.
        char[] buf = uchars;
        for (int i = 0; i < buf.length; i++) {
            final int keyIndex = i % 5;
            int xor;
            switch (keyIndex) {
                case 0:
                    xor = 0x33;
                    break;
                case 1:
                    xor = 0x6f;
                    break;
                case 2:
                    xor = 0x54;
                    break;
                case 3:
                    xor = 0x40;
                    break;
                default:
                    xor = aChar;
            }
            buf[i] = (char) (buf[i] ^ xor);
        }
        return new String(buf).intern();
    }

    private static final int aChar = 0x60;

}
