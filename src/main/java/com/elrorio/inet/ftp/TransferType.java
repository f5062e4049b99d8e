/*
 * Fixed set of transfer types built as a type-safe enumeration with three constants, each wrapping
 * a string value. The private constructor means these three are the only instances. fromValue maps
 * a string back to its constant, and equals, hashCode and toString are all based on that value.
 */
package com.elrorio.inet.ftp;

public final class TransferType {

    public static final TransferType TYPE_ONE = new TransferType("1");
    public static final TransferType TYPE_TWO = new TransferType("2");
    public static final TransferType TYPE_OTHER = new TransferType(decodeString(toXorChars("")));
    private final String value;

    /**
     * Compares against each constant's value in turn and returns the first match; a null or
     * unmatched value returns null. For example, fromValue("2") returns TYPE_TWO.
     */
    public static TransferType fromValue(String value) {
        TransferType transferType = null;
        if (TYPE_ONE.value.equals(value)) {
            transferType = TYPE_ONE;
        } else {
            if (TYPE_TWO.value.equals(value)) {
                transferType = TYPE_TWO;
            } else if (TYPE_OTHER.value.equals(value)) {
                transferType = TYPE_OTHER;
            }
        }

        return transferType;
    }

    /**
     * Private, so instances can only be created in the static field initialisers above.
     */
    private TransferType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Class equality is required, not instanceof, and a null argument returns false.
        if (o == null || !getClass().equals(o.getClass())) {
            return false;
        }

        TransferType that = (TransferType) o;
        if (!value.equals(that.value)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result;
        // Derived only from value, matching equals, so two equal types give equal hash codes.
        result = value.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Returns the raw value, which TransferTypeCommand uses as its command text.
        return value;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character string has its first character XORed with a mask before decoding.
        if (chars.length < 2) {
            chars[0] ^= (char)0x3f;
        }
        return chars;
    }

    // Decodes the XOR-masked string constants.
    private static String decodeString(char[] chars) {
        int len = chars.length;char[] chars_ = chars;
        for (int ix = 0;len > ix;++ix) {
            // The key cycles through five values by index modulo 5; index 5 returns to 53.
            chars_[ix] = (char)(chars_[ix] ^ (ix % 5 == 0?53:
                                              ix % 5 == 1?59:
                                              ix % 5 == 2?113:
                                              ix % 5 == 3?51:63));
        }
        return new String(chars_).intern();
    }
}
