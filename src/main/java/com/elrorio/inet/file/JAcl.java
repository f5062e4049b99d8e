/*
 * Models one access-control entry as a fixed pairing of a Type marker, a Flag set of inheritance
 * and audit booleans, a Mask set of access-right booleans, and a principal string. Type carries no
 * data, so a Type is recognised only by reference identity. Flag and Mask are mutable, and a JAcl
 * keeps the very references passed to its constructor, so later setter calls on them change what
 * the entry reports. Flag, Mask and JAcl each build their toString labels once, at class
 * initialization, through their own toXorChars and fromXorChars pair. Mask.toString and
 * JFilePermissions.Permission(String) share state through the public JAcl.toggle and
 * AbstractEvent.flipped fields, and each may flip the other's field.
 */
package com.elrorio.inet.file;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class JAcl {
    /**
     * Type has no fields and no toString override, so the four shared instances differ only by
     * identity, and JAcl.toString prints them with Object's default text.
     */
    public static class Type {
        public static final Type ACCESS_ALLOWED = new Type();
        public static final Type ACCESS_DENIED = new Type();
        public static final Type SYSTEM_AUDIT = new Type();
        public static final Type SYSTEM_ALARM = new Type();

        /**
         * Being protected, the constructor lets subclasses or classes in this package create
         * further markers, which still compare only by reference.
         */
        protected Type() {
        }
    }

    /**
     * Every boolean starts false, so a new Flag reports no inheritance and no audit bits until a
     * setter is called.
     */
    public static class Flag {
        /**
         * The four inheritance booleans are independent, so no setter checks, for example,
         * inheritOnly against the others.
         */
        private boolean fileInherit, directoryInherit, noPropagateInherit, inheritOnly;
        /**
         * The audit and group booleans are stored as given, with no check against the entry's
         * Type.
         */
        private boolean successfulAccess, failedAccess, identifierGroup;

        public void setFileInherit(boolean fileInherit) {
            this.fileInherit = fileInherit;
        }

        public boolean fileInherit() {
            return fileInherit;
        }

        public void setDirectoryInherit(boolean directoryInherit) {
            this.directoryInherit = directoryInherit;
        }

        public boolean directoryInherit() {
            return directoryInherit;
        }

        public void setNoPropagateInherit(boolean noPropagateInherit) {
            this.noPropagateInherit = noPropagateInherit;
        }

        public boolean noPropagateInherit() {
            return noPropagateInherit;
        }

        public void setInheritOnly(boolean inheritOnly) {
            this.inheritOnly = inheritOnly;
        }

        public boolean inheritOnly() {
            return inheritOnly;
        }

        public void setSuccessfulAccess(boolean successfulAccess) {
            this.successfulAccess = successfulAccess;
        }

        public boolean successfulAccess() {
            return successfulAccess;
        }

        public void setFailedAccess(boolean failedAccess) {
            this.failedAccess = failedAccess;
        }

        public boolean failedAccess() {
            return failedAccess;
        }

        public void setIdentifierGroup(boolean identifierGroup) {
            this.identifierGroup = identifierGroup;
        }

        public boolean identifierGroup() {
            return identifierGroup;
        }

        @Override
        public String toString() {
            // Each field is paired with a fixed index in strings, and the indices are out of
            // order, so a new field needs its own label slot and must not shift the existing index
            // pairs.
            return
                    strings[1] + fileInherit
                            + strings[5] + directoryInherit
                            + strings[2] + noPropagateInherit
                            + strings[4] + inheritOnly
                            + strings[6] + successfulAccess
                            + strings[3] + failedAccess
                            + strings[0] + identifierGroup
                            + '}';
        }

        /**
         * The seven labels are computed once, when Flag is initialized, and each passes through
         * toXorChars and then fromXorChars.
         */
        private static final String[] strings = new String[]{
            (fromXorChars(toXorChars(""))),
                    (fromXorChars(toXorChars(""))),
                    (fromXorChars(toXorChars(""))),
                    (fromXorChars(toXorChars(""))),
                (fromXorChars(toXorChars(""))),
                (fromXorChars(toXorChars(""))),
                (fromXorChars(toXorChars("")))
        };

        /**
         * toCharArray hands back a new array, so masking here never touches the argument string,
         * and only inputs shorter than two characters have their first char masked with Wchar.
         */
        private static char[] toXorChars(String string) {
            char[] result = string.toCharArray();
            if (result.length < 2) {
                result[0] = (char) (Wchar ^ result[0]);
            }
            return result;
        }

        // decodes an XOR-masked string with a five-value repeating key
        private static String fromXorChars(char[] uchars) {
            // The array passed in is rewritten in place, and the key slot cycles with the
            // position, so index 7 gives 7 % 5 = 2 and uses 0x1f. Interning makes equal labels
            // share one String instance.
            char[] buf = uchars;
            for (int i = 0; i < buf.length; i++) {
                final int keyIndex = i % 5;
                int xor;
                switch (keyIndex) {
                    case 0:
                        xor = 0x11;
                        break;
                    case 1:
                        xor = 0x6c;
                        break;
                    case 2:
                        xor = 0x1f;
                        break;
                    case 3:
                        xor = 0x1c;
                        break;
                    default:
                        xor = Wchar;
                }
                buf[i] = (char) (buf[i] ^ xor);
            }
            return new String(buf).intern();
        }

        /**
         * Wchar is a compile-time constant, so the static initializer above can use it even though
         * it is declared later.
         */
        private static final int Wchar = 0x77;
    }

    /**
     * Holds seventeen independent access-right booleans, all false at construction. Pairs such as
     * readData and listDirectory are separate fields, and no setter keeps them in step.
     */
    public static class Mask {
        /**
         * The booleans are split across several declarations only for line length, and each is
         * reachable through its own getter and setter.
         */
        private boolean readData, listDirectory, writeData, addFile, appendData;
        private boolean addSubdirectory, readNamedAttrs, writeNamedAttrs, execute;
        private boolean deleteChild, readAttributes, writeAttributes, delete, readAcl;
        private boolean writeAcl, writeOwner, synchronize;

        public void setReadData(boolean readData) {
            this.readData = readData;
        }

        public boolean readData() {
            return readData;
        }

        public void setListDirectory(boolean listDirectory) {
            this.listDirectory = listDirectory;
        }

        public boolean listDirectory() {
            return listDirectory;
        }

        public void setWriteData(boolean writeData) {
            this.writeData = writeData;
        }

        public boolean writeData() {
            return writeData;
        }

        public void setAddFile(boolean addFile) {
            this.addFile = addFile;
        }

        public boolean addFile() {
            return addFile;
        }

        public void setAppendData(boolean appendData) {
            this.appendData = appendData;
        }

        public boolean appendData() {
            return appendData;
        }

        public void setAddSubdirectory(boolean addSubdirectory) {
            this.addSubdirectory = addSubdirectory;
        }

        public boolean addSubdirectory() {
            return addSubdirectory;
        }

        public void setReadNamedAttrs(boolean readNamedAttrs) {
            this.readNamedAttrs = readNamedAttrs;
        }

        public boolean readNamedAttrs() {
            return readNamedAttrs;
        }

        public void setWriteNamedAttrs(boolean writeNamedAttrs) {
            this.writeNamedAttrs = writeNamedAttrs;
        }

        public boolean writeNamedAttrs() {
            return writeNamedAttrs;
        }

        public void setExecute(boolean execute) {
            this.execute = execute;
        }

        public boolean execute() {
            return execute;
        }

        public void setDeleteChild(boolean deleteChild) {
            this.deleteChild = deleteChild;
        }

        public boolean deleteChild() {
            return deleteChild;
        }

        public void setReadAttributes(boolean readAttributes) {
            this.readAttributes = readAttributes;
        }

        public boolean readAttributes() {
            return readAttributes;
        }

        public void setWriteAttributes(boolean writeAttributes) {
            this.writeAttributes = writeAttributes;
        }

        public boolean writeAttributes() {
            return writeAttributes;
        }

        public void setDelete(boolean delete) {
            this.delete = delete;
        }

        public boolean delete() {
            return delete;
        }

        public void setReadAcl(boolean readAcl) {
            this.readAcl = readAcl;
        }

        public boolean readAcl() {
            return readAcl;
        }

        public void setWriteAcl(boolean writeAcl) {
            this.writeAcl = writeAcl;
        }

        public boolean writeAcl() {
            return writeAcl;
        }

        public void setWriteOwner(boolean writeOwner) {
            this.writeOwner = writeOwner;
        }

        public boolean writeOwner() {
            return writeOwner;
        }

        public void setSynchronize(boolean synchronize) {
            this.synchronize = synchronize;
        }

        public boolean synchronize() {
            return synchronize;
        }

        /**
         * Holds one label per boolean field, seventeen in all, and toString uses each index
         * exactly once.
         */
        private static final String[] strings = new String[]{
            (fromXorChars(toXorChars(""))),
                (fromXorChars(toXorChars(""))),
                (fromXorChars(toXorChars(""))),
                (fromXorChars(toXorChars(""))),
                (fromXorChars(toXorChars(""))),
                (fromXorChars(toXorChars(""))),
            (fromXorChars(toXorChars(""))),
                (fromXorChars(toXorChars(""))),
                (fromXorChars(toXorChars(""))),
                (fromXorChars(toXorChars(""))),
                (fromXorChars(toXorChars(""))),
                (fromXorChars(toXorChars(""))),
                (fromXorChars(toXorChars(""))),
                (fromXorChars(toXorChars(""))),
                (fromXorChars(toXorChars(""))),
                (fromXorChars(toXorChars(""))),
                (fromXorChars(toXorChars("")))
        };


        /**
         * The argument string is never changed, because toCharArray works on a new array. Only a
         * one-character result has its first char masked with GChar.
         */
        private static char[] toXorChars(String string) {
            char[] result = string.toCharArray();
            if (result.length < 2) {
                result[0] = (char) (GChar ^ result[0]);
            }
            return result;
        }

        // decodes an XOR-masked string with a five-value repeating key
        private static String fromXorChars(char[] uchars) {
            // Works in place on the given array. For example, position 6 gives 6 % 5 = 1 and uses
            // 0x50, then the interned result is returned.
            char[] buf = uchars;
            for (int i = 0; i < buf.length; i++) {
                final int keyIndex = i % 5;
                int xor;
                switch (keyIndex) {
                    case 0:
                        xor = 0x11;
                        break;
                    case 1:
                        xor = 0x50;
                        break;
                    case 2:
                        xor = 0xa;
                        break;
                    case 3:
                        xor = 0x11;
                        break;
                    default:
                        xor = GChar;
                }
                buf[i] = (char) (buf[i] ^ xor);
            }
            return new String(buf).intern();
        }

        /**
         * As a constant variable, GChar is inlined, so the string table initialized above can use
         * it safely.
         */
        private static final int GChar = 0x47;

        @Override
        public String toString() {
            // JAcl.toggle is read once, before the label string is built, so any flip below writes
            // the negation of this earlier reading, not of the field's value at that moment.
            boolean toggle = JAcl.toggle;
            String result = strings[8] + readData
                    + strings[14] + listDirectory
                    + strings[1] + writeData
                    + strings[16] + addFile
                    + strings[5] + appendData
                    + strings[15] + addSubdirectory
                    + strings[12] + readNamedAttrs
                    + strings[13] + writeNamedAttrs
                    + strings[10] + execute
                    + strings[4] + deleteChild
                    + strings[11] + readAttributes
                    + strings[2] + writeAttributes
                    + strings[3] + delete
                    + strings[7] + readAcl
                    + strings[9] + writeAcl
                    + strings[0] + writeOwner
                    + strings[6] + synchronize
                    + '}';
            // flips the shared toggle while AbstractEvent's flag is set
            if (AbstractEvent.flipped) {
                JAcl.toggle = !toggle;
            }
            return result;
        }
    }

    /**
     * All four references are final and, once the constructor's checks pass, set to the given
     * arguments, but the Flag and Mask objects they point to remain mutable.
     */
    protected final Type type;
    protected final Flag flag;
    protected final Mask mask;
    protected final String who;

    /**
     * Runs each argument through Assert.notNull before storing any of them. The same Flag or Mask
     * passed to two entries is shared between them.
     */
    public JAcl(Type type, Flag flag, Mask mask, String who) {
        Assert.notNull(type);
        Assert.notNull(flag);
        Assert.notNull(mask);
        Assert.notNull(who);
        this.type = type;
        this.flag = flag;
        this.mask = mask;
        this.who = who;
    }

    public Type getType() {
        return type;
    }

    public Flag getFlag() {
        return flag;
    }

    public Mask getMask() {
        return mask;
    }

    public String getWho() {
        return who;
    }

    /**
     * The type prints with Object's default text, flag and mask print with their own toString
     * (which for mask may flip JAcl.toggle), and who is followed by a closing quote.
     */
    @Override
    public String toString() {
        return
                strings[2] + type
                        + strings[3] + flag
                        + strings[0] + mask
                        + strings[1] + who + '\''
                        + '}';
    }

    /**
     * Matches the nested helpers, but masks with RChar and serves only JAcl's own four-entry
     * table.
     */
    private static char[] toXorChars(String string) {
        char[] result = string.toCharArray();
        if (result.length < 2) {
            result[0] = (char) (RChar ^ result[0]);
        }
        return result;
    }

    // decodes an XOR-masked string with a five-value repeating key
    private static String fromXorChars(char[] uchars) {
        // Rewrites the passed array in place with JAcl's own key values, so labels decoded here
        // never depend on the nested classes' keys.
        char[] buf = uchars;
        for (int i = 0; i < buf.length; i++) {
            final int keyIndex = i % 5;
            int xor;
            switch (keyIndex) {
                case 0:
                    xor = 0x3;
                    break;
                case 1:
                    xor = 0x7d;
                    break;
                case 2:
                    xor = 0x61;
                    break;
                case 3:
                    xor = 0x1f;
                    break;
                default:
                    xor = RChar;
            }
            buf[i] = (char) (buf[i] ^ xor);
        }
        return new String(buf).intern();
    }

    private static final int RChar = 0x52;

    /**
     * This field is public, static, mutable and not volatile. Mask.toString may flip it, and
     * JFilePermissions.Permission(String) reads it to decide whether to flip
     * AbstractEvent.flipped.
     */
    public static boolean toggle;

    /**
     * Holds the four labels JAcl.toString uses, built once when JAcl is initialized. Each index
     * there is used exactly once.
     */
    private static final String[] strings = new String[]{
        (fromXorChars(toXorChars(""))),
            (fromXorChars(toXorChars(""))),
            (fromXorChars(toXorChars(""))),
            (fromXorChars(toXorChars("")))
    };
}
