/*
 * Converts bytes to Base64 text and back, three input bytes to four output characters, with a CRLF
 * after each line of lineLength characters. encode writes into a worst-case scratch array and
 * copies out the used part, while decode sizes its output from the count of characters that the
 * codes table accepts. Both methods rely on the static alphabet and codes tables, which are built
 * once at class load by the decryptChars and decryptString helpers and the static block.
 */
package com.elrorio.inet.util;

public class Base64 implements Codec {
    public char[] encode(byte[] data) {
         // Each 3-byte group gets room for 6 chars, 4 output chars plus a possible CRLF, so the
         // scratch array never overflows; 5 bytes give 2 groups and 12 slots, of which 8 are used.
         char[] tmp = new char[((data.length + 2) / 3) * 6];
         int tmpCounter = 0;
         int charsPerLine = 0;

         for (int i = 0; i < data.length; i += 3) {
             // l and k record whether the second and third byte of the group exist, which decides
             // padding below.
             int k = 0, l = 0;
             // Masking with 0xFF turns the signed byte into 0..255 before it is packed into the
             // 24-bit group value.
             int val = (0xFF & (int) data[i]) << 8;

             if ((i + 1) < data.length) {
                 val |= (0xFF & (int) data[i + 1]);
                 l = 1;
             }

             val <<= 8;

             if ((i + 2) < data.length) {
                 val |= (0xFF & (int) data[i + 2]);
                 k = 1;
             }

             // Characters are filled from the last to the first, shifting 6 bits each time; a
             // missing byte makes its position use alphabet index 64 instead of data bits.
             tmp[tmpCounter + 3] = alphabet[(k != 0 ? (val & 0x3F) : 64)];
             val >>= 6;
             tmp[tmpCounter + 2] = alphabet[(l != 0 ? (val & 0x3F) : 64)];
             val >>= 6;
             tmp[tmpCounter + 1] = alphabet[val & 0x3F];
             val >>= 6;
             tmp[tmpCounter + 0] = alphabet[val & 0x3F];

             charsPerLine += 4;
             // charsPerLine grows by 4 per group, so a break is inserted only when lineLength is a
             // positive multiple of 4; the default 72 breaks after 18 groups.
             if (charsPerLine == lineLength) {
                 tmp[tmpCounter + 4] = '\r';
                 tmp[tmpCounter + 5] = '\n';

                 tmpCounter += 2;
                 charsPerLine = 0;
             }

             tmpCounter += 4;
         }

         char[] result = new char[tmpCounter];
         System.arraycopy(tmp, 0, result, 0, tmpCounter);

         return result;
     }

    public byte[] decode(char[] data) {
         int tempLen = data.length;
         for (int ix = 0; ix < data.length; ix++) {
             // Characters above 255 are tested first so they never index the 256-entry codes
             // table; they and any code of -1, such as padding or line breaks, are not counted.
             if ((data[ix] > 255) || (codes[data[ix]] < 0)) {
                 --tempLen;
             }
         }

         // Four valid chars give 3 bytes, a leftover of 3 gives 2 and a leftover of 2 gives 1;
         // "QUI=" has 3 valid chars and so decodes to 2 bytes.
         int len = (tempLen / 4) * 3;
         if ((tempLen % 4) == 3) {
             len += 2;
         }
         if ((tempLen % 4) == 2) {
             len += 1;
         }

         byte[] out = new byte[len];

         int shift = 0;
         int accum = 0;
         int index = 0;

         for (int ix = 0; ix < data.length; ix++) {
             int value = (data[ix] > 255) ? -1 : codes[data[ix]];

             if (value >= 0) {
                 // Older bits pushed past the top of the int are lost, but only the low shift+8
                 // bits are ever read, so this does no harm.
                 accum <<= 6;
                 shift += 6;
                 accum |= value;
                 // A byte is emitted once 8 bits are buffered; the remaining shift bits stay in
                 // accum for the next character.
                 if (shift >= 8) {
                     shift -= 8;
                     out[index++] = (byte) ((accum >> shift) & 0xFF);
                 }
             }
         }

         // The bytes actually produced are compared with the size computed above, and the message
         // is built from the two messages entries and both counts.
         if (index != out.length) {
             throw new Error(messages[1] + index + messages[0] + out.length + "");
         }

         return out;
     }

    public void setLineLength(int lineLength) {
         this.lineLength = lineLength;
     }

    public int getLineLength() {
        return lineLength;
    }

    /**
     * Package-private default of 72 characters per line used by encode.
     */
    int lineLength = 72;

     private static char[] alphabet = decryptString(decryptChars("")).toCharArray();
     /**
      * Maps a character code to its 6-bit value, or -1 for anything outside A-Z, a-z, 0-9, '+' and
      * '/'.
      */
     private static byte[] codes = new byte[256];

    static {
         for (int i = 0; i < 256; i++)
             codes[i] = -1;
         for (int i = 'A'; i <= 'Z'; i++)
             codes[i] = (byte) (i - 'A');
         for (int i = 'a'; i <= 'z'; i++)
             codes[i] = (byte) (26 + i - 'a');
         for (int i = '0'; i <= '9'; i++)
             codes[i] = (byte) (52 + i - '0');
         codes['+'] = 62;
         codes['/'] = 63;
     }

     /**
      * Built after alphabet, in declaration order, through the same helpers.
      */
     private static final String[] messages = {decryptString(decryptChars("")), decryptString(decryptChars(""))};

    private static char[] decryptChars(java.lang.String cryptedString) {
        char[] result = cryptedString.toCharArray();
        // Only a string of exactly one character gets this extra XOR before decryptString runs.
        if (result.length < 2) { // single-character strings get an extra mask
            result[0] ^= 25;
        }
        return result;
    }

    private static java.lang.String decryptString(char[] cryptedChars) {
        int count = cryptedChars.length;
        for (int i = 0; i < count; ++i) {
            // Each char is XORed with one of five values chosen by its index mod 5, and intern
            // returns the shared String instance.
            cryptedChars[i] ^= ((i % 5) == 0) ? 31 : ((i % 5) == 1) ? 56 : ((i % 5) == 2) ? 32 : ((i % 5) == 3) ? 19 : 25;
        }
        return new java.lang.String(cryptedChars).intern();
    }
}
