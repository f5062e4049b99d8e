/*
 * Encodes text into encoded words that carry a charset name, an encoding letter and encoded text,
 * and decodes such words back into strings. Encoding goes through encodeWord, which wraps the
 * Base64 form of the text's bytes between markers from the encodedStrings table. encode splits
 * long input into several such words sized to the room left on a line. Decoding finds start and
 * end marker positions with findWordStarts and findWordEnds, checks each candidate against two
 * case-insensitive patterns, and replaces it with the result of getDecodedWord, which picks a
 * codec by the encoding letter. All methods are static and share only the read-only table and
 * MimeMessage.loopBreakFlag, whose true value changes loop exits and output.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.QuotedPrintable;

import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.regex.Pattern;

public class RFC2047Encoder {

    /**
     * Built once at class load by running each literal through decodeChars and then decodeString.
     * The methods use the entries this way: 0 and 1 are patterns a whole word must match, 2 is the
     * message for a too-large offset, 3 and 4 are charsets written unencoded, 5 ends a word, 6
     * replaces underscores in quoted-printable text, and 7 and 8 come before and after the charset
     * in encodeWord.
     */
    private final static String[] encodedStrings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * Returns encodeWord's result when it is shorter than 75 minus offset; otherwise builds a run
     * of shorter words in hwText. Example: offset 10 leaves 65 characters, so each chunk is the
     * longest prefix whose encoded form stays under 65.
     */
    public static String encode(String theValue, String charset, int offset) throws UnsupportedEncodingException {
        boolean loopBreak = MimeMessage.loopBreakFlag;
        String buffer;

        // An offset of 75 or more leaves a limit of zero or less, so the call fails before any
        // encoding.
        if (offset >= 75) {
            throw new UnsupportedEncodingException(encodedStrings[2]);
        }

        buffer = encodeWord(theValue, charset);

        int length = 75 - offset;

        // For the two charsets that encodeWord leaves unencoded, chunks are joined without a
        // separating space.
        boolean shouldNotAppendSpaces = charset.equalsIgnoreCase(encodedStrings[3])
                || charset.equalsIgnoreCase(encodedStrings[4]);

        if (buffer.length() >= length) {
            StringBuffer hwText = new StringBuffer();
            int lastIndex = 0;

            char[] array = theValue.toCharArray();

            // Each pass emits one chunk that fits into the remaining line length
            while (true) {
                // i counts characters taken from lastIndex onward and grows until the encoded
                // chunk reaches the limit.
                for (int i = 1; i <= array.length - lastIndex; i++) {

                    if (encodeWord(new String(array, lastIndex, i), charset).length() >= length) {

                        // Step back one character so the chunk is the last length that encoded
                        // under the limit, then consume it by advancing lastIndex.
                        i--;
                        String value = encodeWord(new String(array, lastIndex, i), charset);
                        lastIndex += i;

                        hwText.append(value);

                        // Either break leaves the for loop, so the while restarts the scan at i =
                        // 1 from the new lastIndex.
                        if (shouldNotAppendSpaces) {
                            break;
                        }

                        hwText.append(" ");

                        if (!loopBreak) {
                            break;
                        }
                    }

                    // This test uses lastIndex after any advance above: when the next i + 1
                    // characters reach the end of the array, they are encoded as the final chunk
                    // and the joined text is returned.
                    if (lastIndex + i + 1 == array.length) {
                        String finalValue = encodeWord(new String(array, lastIndex, i + 1), charset);
                        hwText.append(finalValue);

                        if (!loopBreak) {
                            return hwText.toString();
                        }
                    }

                    if (loopBreak) {
                        break;
                    }
                }
            }
        }

        return buffer;
    }

    /**
     * Returns the value unchanged for a null charset or entries 3 and 4. Otherwise it writes entry
     * 7, the charset, entry 8, the Base64 text of the value's bytes in that charset, and entry 5.
     * getBytes throws UnsupportedEncodingException for a charset the runtime does not know.
     */
    private static String encodeWord(String value, String charset) throws UnsupportedEncodingException {

        StringBuffer buffer = new StringBuffer();

        if (charset == null
                || charset.equalsIgnoreCase(encodedStrings[4])
                || charset.equalsIgnoreCase(encodedStrings[3])) {
            buffer.append(value);
        } else {

            Base64 encodedValue = new Base64();

            buffer.append(encodedStrings[7]);
            buffer.append(charset);
            buffer.append(encodedStrings[8]);

            char[] array = encodedValue.encode(value.getBytes(charset));

            buffer.append(new String(array));
            buffer.append(encodedStrings[5]);

            boolean loopBreak = MimeMessage.loopBreakFlag;

            if (loopBreak) {
                buffer.append(value);
            }
        }

        return buffer.toString();
    }

    /**
     * Pairs every start position with every end position and tests the text between them. A pair
     * counts only when the end is at or after the start and at least seven characters away. The
     * candidate runs to end plus two, so it takes in the two characters at the end position. Text
     * matching neither pattern stays as it is.
     */
    public static String getDecodedValue(String theValue) {

        boolean loopBreak = MimeMessage.loopBreakFlag;

        String result = new String(theValue);

        Vector startOffsets = findWordStarts(theValue);
        Vector endOffsets = findWordEnds(theValue);

        int initialValue = 0;

        Pattern pattern = Pattern.compile(encodedStrings[1], Pattern.CASE_INSENSITIVE);

        Pattern pattern2 = Pattern.compile(encodedStrings[0], Pattern.CASE_INSENSITIVE);

        for (int i = 0; i < startOffsets.size(); i++) {

            int startPoint = (Integer) startOffsets.get(i);

            for (int j = 0; j < endOffsets.size(); j++) {

                int endPoint = (Integer) endOffsets.get(j);

                if (endPoint >= startPoint && endPoint - startPoint >= 7) {

                    String candidate = theValue.substring(startPoint, endPoint + 2);

                    // initialValue holds the end of the last replaced word, so a start inside a
                    // word already handled is skipped.
                    if (startPoint >= initialValue) {

                        if (pattern.matcher(candidate).matches() || pattern2.matcher(candidate).matches()) {
                            initialValue = endPoint;

                            // String.replace substitutes every occurrence of the candidate, so a
                            // repeated word is decoded in all places at once.
                            result = result.replace(candidate, getDecodedWord(candidate));
                        }
                    }

                }

                if (loopBreak) {
                    break;
                }
            }

            if (loopBreak) {
                break;
            }
        }

        return result;
    }

    /**
     * Lists the positions of entry 5 in ascending order. Each search resumes just past the
     * previous match, so matches never overlap. Input without the marker yields an empty Vector.
     */
    private static Vector findWordEnds(String theValue) {

        boolean loopBreak = MimeMessage.loopBreakFlag;

        String encodedString = encodedStrings[5];
        Vector result = new Vector();

        int encodedStringIndex = theValue.indexOf(encodedString);

        while (encodedStringIndex < theValue.length() && encodedStringIndex != -1) {

            result.add(new Integer(encodedStringIndex));

            encodedStringIndex = theValue.indexOf(encodedString, encodedStringIndex + encodedString.length());

            if (loopBreak) {
                break;
            }
        }

        return result;
    }

    /**
     * Same scan as findWordEnds, using entry 7, the marker that opens a word in encodeWord.
     */
    private static Vector findWordStarts(String theValue) {

        boolean loopBreak = MimeMessage.loopBreakFlag;

        String encodedString = encodedStrings[7];
        Vector result = new Vector();

        int encodedStringIndex = theValue.indexOf(encodedString);

        while (encodedStringIndex < theValue.length() && encodedStringIndex != -1) {


            result.add(new Integer(encodedStringIndex));

            encodedStringIndex = theValue.indexOf(encodedString, encodedStringIndex + encodedString.length());

            if (loopBreak) {
                break;
            }
        }

        return result;
    }

    /**
     * Splits one word into a charset, a single encoding letter and encoded text ending at entry 5,
     * then looks up a codec for the letter through CodecFactory.
     */
    public static String getDecodedWord(String theValue) {

        boolean loopBreak = MimeMessage.loopBreakFlag;

        byte[] array = null;

        int index = theValue.indexOf("") + 1;
        int lastIndex = theValue.indexOf("", index);

        String charset = theValue.substring(index, lastIndex);
        // The encoded text starts three characters past the charset's end, skipping the letter and
        // the character after it.
        String encoding = theValue.substring(lastIndex + 1, lastIndex + 2);

        index = lastIndex + 3;
        lastIndex = theValue.indexOf(encodedStrings[5], index);

        String value = theValue.substring(index, lastIndex);

        Codec codec = CodecFactory.getCodec(encoding);

        if (codec instanceof QuotedPrintable && value.indexOf("") != -1) {

            char[] hwValue = value.toCharArray();

            StringBuffer newValue = new StringBuffer();

            char dest;

            for (int i = 0; i < hwValue.length; i++) {

                dest = hwValue[i];

                // In quoted-printable text an underscore is swapped for entry 6 before decoding;
                // other characters are copied.
                if (dest == '_') {
                    newValue.append(encodedStrings[6]);

                    if (loopBreak) {
                        newValue.append(dest);
                    }
                } else {
                    newValue.append(dest);
                }

                if (loopBreak) {
                    break;
                }
            }

            value = new String(newValue.toString());

        }

        // A missing codec or a decoding exception leaves array null.
        if (codec != null) {
            try {
                array = codec.decode(value.toCharArray());
            } catch (Exception e) {
            }
        }

        // A null array or an unknown charset raises an exception here, which is caught so the
        // original word is returned unchanged.
        try {
            return new String(array, charset);
        } catch (Exception e) {
        }

        return theValue;
    }

    /**
     * Decodes only the first encoded word in theValue, and an unknown charset throws
     * UnsupportedEncodingException to the caller instead of returning the input.
     */
    public static String decode(String theValue) throws UnsupportedEncodingException {

        boolean loopBreak = MimeMessage.loopBreakFlag;

        byte[] array = null;

        int index = theValue.indexOf(encodedStrings[7]);
        int endIndex = theValue.indexOf(encodedStrings[5], index) + 2;

        try {
            // Extends endIndex over end markers until whitespace follows one. Example: a marker
            // found at 20 gives endIndex 22, and a space there stops the loop at once. When charAt
            // runs past the string, the caught exception ends the loop.
            while (true) {
                if (Character.isWhitespace(theValue.charAt(endIndex))) {
                    break;
                }

                int lastIndex = endIndex;

                endIndex = theValue.indexOf(encodedStrings[5], endIndex);

                // With no further end marker, the span stops after the last one found.
                if (endIndex == -1) {
                    endIndex = lastIndex;
                    break;
                }

                endIndex += 2;
            }
        } catch (IndexOutOfBoundsException e) {
        }

        // Cuts the span out so the offsets below count from the first start marker.
        theValue = theValue.substring(index, endIndex);

        index = theValue.indexOf("") + 1;
        endIndex = theValue.indexOf("", index);

        String charset = theValue.substring(index, endIndex);
        String encoding = theValue.substring(endIndex + 1, endIndex + 2);

        index = endIndex + 3;
        endIndex = theValue.indexOf(encodedStrings[5], index);

        String value = theValue.substring(index, endIndex);

        Codec codec = CodecFactory.getCodec(encoding);

        // Same underscore handling as getDecodedWord.
        if (codec instanceof QuotedPrintable && value.indexOf("") != -1) {

            char[] hwValue = value.toCharArray();

            StringBuffer newValue = new StringBuffer();

            char dest;

            for (int i = 0; i < hwValue.length; i++) {
                dest = hwValue[i];

                if (dest == '_') {
                    newValue.append(encodedStrings[6]);

                    if (loopBreak) {
                        newValue.append(dest);
                    }
                } else {
                    newValue.append(dest);
                }

                if (loopBreak) {
                    break;
                }
            }

            value = new String(newValue.toString());

        }

        if (codec != null) {
            try {
                array = codec.decode(value.toCharArray());
            } catch (Exception e) {
            }
        }

        return new String(array, charset);
    }

    // Deobfuscation helpers for the string table
    private static char[] decodeChars(String src) {
        // Only for arrays shorter than two is the first character XORed with 014, before
        // decodeString runs.
        char[] array = src.toCharArray();

        if (array.length < 2) {
            array[0] ^= 014;
        }
        return array;
    }

    /**
     * XORs each character in place with a key that cycles every five positions; position 7, for
     * example, uses 7 % 5 = 2 and so key 017. The result is interned, so equal table entries share
     * one String instance.
     */
    private static String decodeString(char[] array) {
        char[] ptr = array;
        int length = array.length;

        for (int i = 0; i < length; i++) {
            int v;
            switch (i % 5) {
                case 0:
                    v = 017;
                    break;
                case 1:
                    v = 060;
                    break;
                case 2:
                    v = 017;
                    break;
                case 3:
                    v = 016;
                    break;
                default:
                    v = 014;
            }
            ptr[i] ^= v;
        }
        return new String(ptr).intern();
    }
}
