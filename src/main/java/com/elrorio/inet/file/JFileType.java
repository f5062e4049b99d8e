/*
 * Defines the seven file kinds that a mode's 0xf000 type field can encode, each with its code and
 * its leading listing character, plus UNKNOWN for anything else. The two lookup methods test the
 * known types in a fixed order and fall back to UNKNOWN when none matches. Because the constructor
 * is protected and the lookups return only these shared constants, callers may compare types by
 * reference.
 */
package com.elrorio.inet.file;

import com.elrorio.util.Assert;

public class JFileType {

    /**
     * The comparison uses exact equality after masking, not bit tests, because codes overlap. For
     * example, 0x61A4 masks to 0x6000 and gives BLOCK_ORIENTED, even though 0x6000 also holds the
     * bits of 0x2000 and 0x4000. A mode of 0x01A4 masks to 0, matches none of the seven types, and
     * falls through to UNKNOWN.
     */
    public static JFileType getTypeFor(int mode) {
        int masked = mode & TYPE_MASK;
        if (masked == FIFO.getCode()) return FIFO;
        else if (masked == CHAR_ORIENTED.getCode()) return CHAR_ORIENTED;
        else if (masked == DIRECTORY.getCode()) return DIRECTORY;
        else if (masked == BLOCK_ORIENTED.getCode()) return BLOCK_ORIENTED;
        else if (masked == REGULAR.getCode()) return REGULAR;
        else if (masked == SYMBOLIC.getCode()) return SYMBOLIC;
        else if (masked == SOCKET.getCode()) return SOCKET;
        else return UNKNOWN;
    }

    /**
     * After the null and non-empty checks, only the first character is compared. A space, which is
     * UNKNOWN's own character, also reaches UNKNOWN through the final else.
     */
    public static JFileType getTypeFor(String modeString) {
        Assert.notNull(modeString);
        Assert.greater(modeString.length(), 0L, message);
        char modeChar = modeString.charAt(0);
        if (modeChar == FIFO.getCharacter()) return FIFO;
        else if (modeChar == CHAR_ORIENTED.getCharacter()) return CHAR_ORIENTED;
        else if (modeChar == DIRECTORY.getCharacter()) return DIRECTORY;
        else if (modeChar == BLOCK_ORIENTED.getCharacter()) return BLOCK_ORIENTED;
        else if (modeChar == REGULAR.getCharacter()) return REGULAR;
        else if (modeChar == SYMBOLIC.getCharacter()) return SYMBOLIC;
        else if (modeChar == SOCKET.getCharacter()) return SOCKET;
        else return UNKNOWN;
    }

    /**
     * Each constant's name comes from the string helpers while JFileType is being initialized. The
     * constructor requires that name to be non-null.
     */
    public static final JFileType FIFO = new JFileType(0x1000, 'p', fromXorChars(toXorChars("")));
    public static final JFileType CHAR_ORIENTED = new JFileType(0x2000, 'c', fromXorChars(toXorChars("")));
    public static final JFileType DIRECTORY = new JFileType(0x4000, 'd', fromXorChars(toXorChars("")));
    public static final JFileType BLOCK_ORIENTED = new JFileType(0x6000, 'b', fromXorChars(toXorChars("")));
    public static final JFileType REGULAR = new JFileType(0x8000, '-', fromXorChars(toXorChars("")));
    public static final JFileType SYMBOLIC = new JFileType(0xa000, 'l', fromXorChars(toXorChars("")));
    public static final JFileType SOCKET = new JFileType(0xc000, 's', fromXorChars(toXorChars("")));
    /**
     * UNKNOWN uses code 0, which the int lookup never compares against, so a result of UNKNOWN
     * always comes from the final fallback.
     */
    public static final JFileType UNKNOWN = new JFileType(0x0, ' ', fromXorChars(toXorChars("")));

    /**
     * This label is the failure text for the length check in getTypeFor(String), and it is
     * computed once after the type constants.
     */
    private static final String message = fromXorChars(toXorChars(""));

    private final int code;
    private final char character;
    private final String name;

    /**
     * TYPE_MASK keeps bits 12-15 of a mode, where every known code lies, and it is protected so
     * subclasses can apply the same mask.
     */
    protected static final int TYPE_MASK = 0xf000;

    /**
     * Only the name is checked. Code and character are stored as given, so a subclass instance
     * could duplicate an existing code, and the lookups would still return the original constant.
     */
    protected JFileType(int code, char character, String name) {
        Assert.notNull(name);
        this.code = code;
        this.character = character;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public char getCharacter() {
        return character;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * A new char array is made from the argument, and only a one-character result is masked with
     * KChar.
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
        // Each char is XORed in place with the key slot for its position modulo five, so position
        // 5 wraps back to 0x30, and the interned string is returned.
        char[] buf = uchars;
        for (int i = 0; i < buf.length; i++) {
            final int keyIndex = i % 5;
            int xor;
            switch (keyIndex) {
                case 0:
                    xor = 0x30;
                    break;
                case 1:
                    xor = 0x2d;
                    break;
                case 2:
                    xor = 0x9;
                    break;
                case 3:
                    xor = 0x29;
                    break;
                default:
                    xor = KChar;
            }
            buf[i] = (char) (buf[i] ^ xor);
        }
        return new String(buf).intern();
    }

    /**
     * As a constant variable, KChar is inlined, so the type constants initialized earlier can use
     * it.
     */
    private static final int KChar = 0x1c;

}
