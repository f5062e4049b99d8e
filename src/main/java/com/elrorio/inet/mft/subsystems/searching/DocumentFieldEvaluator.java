/*
 * Reads one stored field from a Lucene Document, with the field's name decoded once in the static
 * initializer; evaluate returns whatever Document.get gives for that name, which is null when the
 * document lacks the field.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.functor.UnaryFunction;

import org.apache.lucene.document.Document;

public class DocumentFieldEvaluator extends UnaryFunction<Document, String> {

    private final static char[] keyX = {0x7a, 0x25, 0x73, 0x0d, 0x48};

    private static final String FIELD_NAME;

    @Override
    public String evaluate(Document doc) {
        return doc.get(FIELD_NAME);
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x48);
        }
        return chars;
    }

    /**
     * Each char is XORed with keyX[i % 5], so the key repeats every five characters.
     */
    private static String decodeString(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0; i < decoded.length; i++) {
            decoded[i] = (char) (decoded[i] ^ keyX[i % 5]);
        }

        return (new String(decoded)).intern();
    }
    static {
    	String encoded = "";
    	char[] chars = decodeChars(encoded);
    	String name = decodeString(chars);
        FIELD_NAME = name;
    }
}
