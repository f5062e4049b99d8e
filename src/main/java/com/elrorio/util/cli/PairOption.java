/*
 * Option followed by a parameter: when its name is found, the following argument is consumed and
 * returned as the value instead of the name. The usage text shows the name, a space and the
 * parameter label inside the parameter braces.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;

public class PairOption extends AbstractOption {

    private static final String parameterMessage = decode(prepare(""));

    /**
     * Label used only in the usage text; it does not affect parsing.
     */
    private String parameter;
    public static int counter;

    public PairOption(String name, boolean required, int position) {
        this(name, "", required, position);
    }


    public PairOption(String name, String parameter, boolean required, int position) {
        super(name, required, position);
        // The parameter label may not be null.
        Assert.notNull(parameter);
        this.parameter = parameter;
    }


    public String getParameter() {
        return parameter;
    }


    protected String getOptionString() {
        return new StringBuilder()
                .append(name)
                .append(" ")
                .append(OPEN_PARAMETER_BRACE)
                .append(parameter)
                .append(CLOSE_PARAMETER_BRACE)
                .toString();
    }

    protected String optionFound(Argument argument, ListIterator al) {
        // The name word is marked parsed first, through the base class.
        super.optionFound(argument, al);

        // The value is the argument the iterator yields next. For example, with the words "-o
        // out.txt", the value returned is "out.txt". The assertion rejects a value word that
        // another option has already consumed.
        Argument parameterArgument = (Argument) al.next();
        Assert.isFalse(parameterArgument.isParsed(), parameterMessage);
        parameterArgument.setParsed(true);

        return parameterArgument.getValue();
    }


    // Decodes a protected string literal
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }


    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
