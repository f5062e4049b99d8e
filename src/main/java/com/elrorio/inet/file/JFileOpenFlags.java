/*
 * Holds eleven independent open-mode and locking booleans that start false and change only through
 * their setters. No setter checks one option against another, so a pair such as createNew and
 * openExisting is stored exactly as given, and deciding which combinations make sense is left to
 * whoever reads the object. The fields are protected, so subclasses can read or set them directly
 * without the accessors. toString joins every value to a label from a static table that is built
 * once, at class initialization.
 */
package com.elrorio.inet.file;

public class JFileOpenFlags {
    /**
     * createNew, createTruncate, openExisting, openOrCreate and truncateExisting are separate
     * fields, so more than one may be true at the same moment.
     */
    protected boolean createNew;
    protected boolean createTruncate;
    protected boolean openExisting;
    protected boolean openOrCreate;
    protected boolean truncateExisting;
    /**
     * append and appendAtomic are stored independently, and setting one leaves the other
     * unchanged.
     */
    protected boolean append;
    protected boolean appendAtomic;
    protected boolean text;
    /**
     * The three lock booleans are unrelated to the open-mode fields and are only stored and
     * reported.
     */
    protected boolean readLock;
    protected boolean writeLock;
    protected boolean deleteLock;

    public boolean createNew() {
        return createNew;
    }

    public void setCreateNew(boolean createNew) {
        this.createNew = createNew;
    }

    public boolean createTruncate() {
        return createTruncate;
    }

    public void setCreateTruncate(boolean createTruncate) {
        this.createTruncate = createTruncate;
    }

    public boolean openExisting() {
        return openExisting;
    }

    public void setOpenExisting(boolean openExisting) {
        this.openExisting = openExisting;
    }

    public boolean openOrCreate() {
        return openOrCreate;
    }

    public void setOpenOrCreate(boolean openOrCreate) {
        this.openOrCreate = openOrCreate;
    }

    public boolean truncateExisting() {
        return truncateExisting;
    }

    public void setTruncateExisting(boolean truncateExisting) {
        this.truncateExisting = truncateExisting;
    }

    public boolean append() {
        return append;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    public boolean appendAtomic() {
        return appendAtomic;
    }

    public void setAppendAtomic(boolean appendAtomic) {
        this.appendAtomic = appendAtomic;
    }

    public boolean text() {
        return text;
    }

    public void setText(boolean text) {
        this.text = text;
    }

    public boolean readLock() {
        return readLock;
    }

    public void setReadLock(boolean readLock) {
        this.readLock = readLock;
    }

    public boolean writeLock() {
        return writeLock;
    }

    public void setWriteLock(boolean writeLock) {
        this.writeLock = writeLock;
    }

    public boolean deleteLock() {
        return deleteLock;
    }

    public void setDeleteLock(boolean deleteLock) {
        this.deleteLock = deleteLock;
    }

    /**
     * The labels are picked by non-sequential indices, from strings[10] first to strings[2] last,
     * so each field stays paired with its own slot. A new field needs a new slot rather than a
     * renumbering.
     */
    @Override
    public String toString() {
        return
                strings[10] + createNew
                        + strings[0] + createTruncate
                        + strings[9] + openExisting
                        + strings[5] + openOrCreate
                        + strings[7] + truncateExisting
                        + strings[8] + append
                        + strings[4] + appendAtomic
                        + strings[3] + text
                        + strings[6] + readLock
                        + strings[1] + writeLock
                        + strings[2] + deleteLock
                        + '}';
    }

    /**
     * A new char array is made from the argument, and only a one-character result is masked with
     * LChar before being returned.
     */
    private static char[] toXorChars(String string) {
        char[] result = string.toCharArray();
        if (result.length < 2) {
            result[0] = (char) (LChar ^ result[0]);
        }
        return result;
    }

    // decodes an XOR-masked string with a five-value repeating key
    private static String fromXorChars(char[] uchars) {
        // Each char is XORed in place with the key slot chosen by its position modulo five. For
        // example, position 9 gives 9 % 5 = 4 and uses LChar, and the interned string is returned.
        char[] buf = uchars;
        for (int i = 0; i < buf.length; i++) {
            final int keyIndex = i % 5;
            int xor;
            switch (keyIndex) {
                case 0:
                    xor = 0x31;
                    break;
                case 1:
                    xor = 0x61;
                    break;
                case 2:
                    xor = 0x65;
                    break;
                case 3:
                    xor = 0x13;
                    break;
                default:
                    xor = LChar;
            }
            buf[i] = (char) (buf[i] ^ xor);
        }
        return new String(buf).intern();
    }

    /**
     * LChar is declared before the table, but as a constant variable it would be inlined
     * regardless of order.
     */
    private static final int LChar = 0xb;
    /**
     * Eleven labels, one for each boolean, built once at class initialization. toString uses
     * indices 0 through 10 exactly once each.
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
    };
}
