/*
 * Splits a string into tokens as it goes. Each read returns either one delimiter character or the
 * longest run of non-delimiter characters at the cursor. The index cursor is shared by read, the
 * peek methods and skipChar, so a caller can inspect or skip characters between reads. The run
 * builder buf is reused and cleared before each run.
 */
package com.elrorio.inet.mft.functions;

public class TokenReader {

    private final String data;
    private int index;
    private final StringBuilder buf;

    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public TokenReader(String data) {
        this.data = data;
        buf = new StringBuilder();
    }

    /**
     * Returns null once the cursor has passed the end. The delimiter set is given per call, so
     * reads may split on different characters; for example, on "a,b" with "," the reads give "a",
     * ",", "b", then null.
     */
    public String read(String delimiters) {
        if (eof()) return null;
        return isDelimiter(currentChar(), delimiters) ? readDelimiter() : readAtom(delimiters);
    }

    public boolean nextCharIs(char c) {
        // Peeks one character past the cursor without moving it, and returns false when the cursor
        // is on the last character or beyond it.
        return index < data.length() - 1 && data.charAt(index + 1) == c;
    }

    public boolean currentCharIs(char c) {
        return !eof() && currentChar() == c;
    }

    public void skipChar() {
        index++;
    }

    /**
     * Precondition: not eof, since charAt would otherwise throw StringIndexOutOfBoundsException.
     */
    public char currentChar() {
        return data.charAt(index);
    }

    public boolean eof() {
        return index >= data.length();
    }

    @Override
    public String toString() {
        // Shows the input, the cursor and the last run left in buf, wrapped in the text from the
        // strings table.
        return strings[2] + data + '\'' + strings[0] + index + strings[1] + buf + '}';
    }

    private boolean isDelimiter(char currentChar, String delimiters) {
        return delimiters.indexOf(currentChar) != -1;
    }

    private String readDelimiter() {
        String delimiter = String.valueOf(currentChar());
        index++;
        return delimiter;
    }

    /**
     * Reached only when the current character is not a delimiter, so the do-while always takes at
     * least one character. It stops at end of input or at the next delimiter, which is left for
     * the following read.
     */
    private String readAtom(String delimiters) {
        resetBuffer();
        do {
            buf.append(currentChar());
            index++;
        } while (!eof() && !isDelimiter(currentChar(), delimiters));
        return buf.toString();
    }

    private void resetBuffer() {
        buf.setLength(0);
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2)
            c[0] ^= 53;
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0, l = c.length; i < l; i++)
            c[i] ^= new char[]{93, 114, 89, 100, 53}[i % 5];
        return new String(c).intern();
    }
}
