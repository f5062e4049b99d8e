/*
 * A base for expressions whose value comes from the text inside their element. withData appends
 * each chunk to a protected buffer, and parameters are ignored. On the first evaluation the
 * subclass's evaluate() computes the result, which is forwarded to the expression that
 * Context.peekPrevios returns and then cached. Subclasses supply only evaluate(), reading data as
 * they need. The class also declares a public static flag that other expressions in the package
 * read.
 */
package com.elrorio.util.io.xml.bean;

public abstract class ShortenedExpression implements Expression {

    // Instance Data --------------------------------------------------

    protected final StringBuilder data;
    /**
     * The cached value, set by the first successful evaluation.
     */
    protected Object result;
    /**
     * Guards against computing the value and forwarding it more than once.
     */
    protected boolean evaluated;
    /**
     * Static, so one value is shared by every instance and every class that reads it.
     */
    public static boolean shortened;

    // Constructor --------------------------------------------------

    protected ShortenedExpression() {
        super();
        this.data = new StringBuilder();
    }

    // Expression Interface --------------------------------------------------

    public ShortenedExpression withParameter(Object parameter) {
        return this;
    }

    public ShortenedExpression withData(String data) {
        // SAX may deliver one text run in several characters calls, so chunks are appended rather
        // than replaced.
        this.data.append(data);
        return this;
    }

    /**
     * The subclass computes the value, and it is forwarded to the previous expression before the
     * flag is set. A failure leaves the expression unevaluated and is wrapped in an
     * EvaluationException.
     */
    public Object evaluate(Context context) throws EvaluationException {
        if(this.evaluated)
            return this.result;

        try {
            this.result = evaluate();
            context.peekPrevios(this).withParameter(this.result);
            this.evaluated = true;
            return  this.result;
        } catch(Exception e) {
            throw new EvaluationException(e);
        }
    }

    public String toString() {
      // Shows the buffered text, the result and the flag between fixed labels.
      return texts[1] + data + texts[2] + result + texts[0] + evaluated + '}';
    }

    //-------------------------------------------------------------------------

    protected abstract Object evaluate() throws Exception;

    //-------------------------------------------------------------------------

    private static final String[] texts = { decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars(""))};

    /**
     * Turns the text into chars. For input shorter than two chars, the first is XORed with the key
     * used at index four.
     */
    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();

        if (chars.length < 2)
            chars[0] ^= 0x36;

        return chars;
    }

    /**
     * XORs every char in place with a key chosen by its index modulo 5, and returns the interned
     * String.
     */
    private static String decodeString(char[] chars) {
        char[] buffer = chars;

        for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
            char character = buffer[i];
            char key;

            switch (i % 5) {
                case 0: {
                    key = 0x1f;
                    break;
                }
                case 1: {
                    key = 0x9;
                    break;
                }
                case 2: {
                    key = 0x58;
                    break;
                }
                case 3: {
                    key = 0x57;
                    break;
                }
                default: {
                    key = 0x36;
                    break;
                }
            }

            buffer[i] = (char) (character ^ key);
        }

        return new String(buffer).intern();
    }

    }
