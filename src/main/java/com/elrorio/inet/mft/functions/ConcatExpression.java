/*
 * Joins the results of a list of sub-expressions into one string. evaluate runs every part against
 * the same ExpressionContext in list order and appends each result. ExpressionParser builds these
 * objects from parsed text, and function parameters that are parsed again give nested instances.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.util.Parameters;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.List;

public class ConcatExpression extends UnaryFunction<ExpressionContext, Object> {

    /**
     * The list is kept exactly as passed and is not copied, so changes the caller makes to it
     * later show up in evaluate.
     */
    private final List<UnaryFunction<ExpressionContext, Object>> parts;

    private static final String prefix = xorString(xorChars(""));

    public ConcatExpression(List<UnaryFunction<ExpressionContext, Object>> parts) {
        Parameters.assertNotNull(parts);
        this.parts = parts;
    }

    @Override
    public Object evaluate(ExpressionContext context) {
        StringBuilder s = new StringBuilder();
        for (UnaryFunction<ExpressionContext, Object> part : parts) {
            // StringBuilder.append(Object) goes through String.valueOf, so a part that returns
            // null adds the text null rather than failing.
            s.append(part.evaluate(context));
        }
        return s.toString();
    }

    @Override
    public String toString() {
        // Renders the part list's own toString between prefix and a closing brace; it is used only
        // for display.
        return prefix + parts + '}';
    }

    private static char[] xorChars(String s) {
        char[] chrs = s.toCharArray();
        if (1 < chrs.length) {
            return chrs;
        }
        chrs[0] = (char) (chrs[0] ^ 90);
        return chrs;
    }

    /**
     * Each char is XORed with a key chosen by its index modulo 5, and the result is interned.
     */
    private static String xorString(char[] chs) {
        for (int i = 0, len = chs.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 90;
                    break;
            }
            chs[i] = (char) (chs[i] ^ key);
        }
        return new String(chs).intern();
    }
}
