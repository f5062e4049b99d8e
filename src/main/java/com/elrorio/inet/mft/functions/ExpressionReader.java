/*
 * Parses substitution text one piece at a time for ExpressionParser. read takes the next token
 * from a TokenReader and turns plain text into a ConstantExpression. A substitution is resolved by
 * readSubstitution into either a variable (a name, then '%') or a function call (a name, then '('
 * parameters ')' and '%'). Function parameters are split at commas, may be quoted, and are each
 * parsed again through ExpressionParser, so substitutions can nest. Every method advances the same
 * TokenReader, so the calls must run in the order that read drives them.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;
import com.elrorio.util.workflow.FunctionExpression;
import com.elrorio.util.workflow.VariableExpression;

import java.util.List;

public class ExpressionReader {

    private final TokenReader tokenReader;

    /**
     * Index 2 is the stop text passed to tokenReader when reading a name, and the other entries
     * are the Assert messages for malformed input.
     */
    private static final String[] strings = new String[]{
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars(""))
    };

    public ExpressionReader(String value) {
        tokenReader = new TokenReader(value);
    }

    public UnaryFunction<ExpressionContext, Object> read() {
        String token = tokenReader.read("");
        if (null == token) {
            return null;
        }
        // A null token means the input is used up. A token equal to the compared text starts a
        // substitution, and any other token is kept as literal text.
        return "".equals(token)? readSubstitution(): new ConstantExpression(token);
    }

    private UnaryFunction<ExpressionContext, Object> readSubstitution() {
        // A '%' directly after the substitution start is consumed and yields a constant, so a
        // doubled marker produces literal output instead of a name.
        if (tokenReader.currentCharIs('%')) {
            tokenReader.skipChar();
            return new ConstantExpression("");
        }
        String name = tokenReader.read(strings[2]);
        // The name must be present and non-empty. A '(' right after it selects a function call,
        // and anything else must be the closing '%' of a variable.
        Assert.isTrue(null != name, strings[0]);
        Assert.isFalse("".equals(name), strings[1]);
        if (tokenReader.currentCharIs('(')) {
            return readFunction(name);
        }
        return readVariable(name);
    }

    private UnaryFunction<ExpressionContext, Object> readVariable(String name) {
        Assert.isTrue(tokenReader.currentCharIs('%'), strings[3]);
        tokenReader.skipChar();
        return new VariableExpression(name);
    }

    private UnaryFunction<ExpressionContext, Object> readFunction(String name) {
        // Steps past '('. After the parameters, both ')' and the closing '%' must be present and
        // are consumed, so %f(a,b)% yields a FunctionExpression named f with two parameters.
        tokenReader.skipChar();
        List<UnaryFunction<ExpressionContext, Object>> parameters = readParameters();
        Assert.isTrue(tokenReader.currentCharIs(')'), strings[4]);
        tokenReader.skipChar();
        Assert.isTrue(tokenReader.currentCharIs('%'), strings[4]);
        tokenReader.skipChar();
        return new FunctionExpression(name, parameters);
    }

    private List<UnaryFunction<ExpressionContext, Object>> readParameters() {
        List<UnaryFunction<ExpressionContext, Object>> parameters = CollectionTools.newLinkedList();
        // Stops at ')' or at the end of input; at the end of input the ')' check in readFunction
        // then fails. Each raw parameter string is parsed again, so %v% inside a parameter becomes
        // a variable.
        while (!tokenReader.eof() && !tokenReader.currentCharIs(')')) {
            parameters.add(ExpressionParser.parse(tokenReader.currentCharIs('"')? readQuotedParameter(): readParameter()));
        }
        return parameters;
    }

    private String readParameter() {
        StringBuilder sb = new StringBuilder();
        while (!tokenReader.eof()) {
            char c = tokenReader.currentChar();
            // A comma ends the parameter and is consumed, while ')' ends it but is left for
            // readFunction; for a,b) the two calls return a and then b.
            if (',' == c) {
                tokenReader.skipChar();
                break;
            }
            if (')' == c) {
                break;
            }
            sb.append(c);
            tokenReader.skipChar();
        }
        return sb.toString();
    }

    private String readQuotedParameter() {
        // Skips the opening quote. A quote is dropped and ends the parameter only when quotesCount
        // is even after counting it and the next char is ',' or ')'; every other quote is kept.
        // For "a""b") the result is a""b: the quotes counted 2 and 3 are kept, and the one counted
        // 4 comes before ')'.
        tokenReader.skipChar();
        int quotesCount = 1;
        StringBuilder sb = new StringBuilder();
        while (!tokenReader.eof()) {
            char c = tokenReader.currentChar();
            tokenReader.skipChar();
            if ('"'== c) {
                quotesCount++;
                if (isOdd(quotesCount) && (tokenReader.currentCharIs(',') || tokenReader.currentCharIs(')'))) {
                    if (tokenReader.currentCharIs(',')) {
                        tokenReader.skipChar();
                    }
                    break;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Returns true when value divides evenly by two.
     */
    private boolean isOdd(int value) {
        return 0 == value % 2;
    }

    private static char[] xorChars(String s) {
        char[] chrs = s.toCharArray();
        if (1 < chrs.length) {
            return chrs;
        }
        chrs[0] = (char) (chrs[0] ^ 58);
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
                    key = 49;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 58;
                    break;
            }
            chs[i] = (char) (chs[i] ^ key);
        }
        return new String(chs).intern();
    }
}
