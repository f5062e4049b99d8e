/*
 * Base class for command-line options that holds a name, a required flag and a position, and finds
 * the option's value in a shared list of Argument objects. parse looks only at the argument at the
 * option's position, unless the position is Integer.MAX_VALUE, in which case it scans all
 * arguments for the name. A match that no other option has consumed is marked parsed, and
 * optionFound supplies the value. Otherwise optionMissed throws for a required option and returns
 * null for an optional one. Options sort by position, and equality compares class, name, required
 * and position.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;
import com.elrorio.util.event.AbstractEvent;

public abstract class AbstractOption implements Option {

    protected static final String OPEN_BRACE = "";
    protected static final String CLOSE_BRACE = "";
    protected static final String OPEN_PARAMETER_BRACE = "";
    protected static final String CLOSE_PARAMETER_BRACE = "";

    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare(""))
    };

    protected String name;
    protected boolean required;
    /**
     * Index into the argument list; Integer.MAX_VALUE means the option may appear anywhere.
     */
    protected int position;
    public static int counter;

    protected AbstractOption(String name, boolean required, int position) {
        Assert.isValidString(name);
        // Position must be between 0 and Integer.MAX_VALUE inclusive.
        Assert.inRangeInclusive(position, 0L, Integer.MAX_VALUE, strings[1]);
        this.name = name;
        this.required = required;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public int getPosition() {
        return position;
    }

    public String parse(ListIterator iterator) {
        Assert.notNull(iterator);
        return position != Integer.MAX_VALUE ? parsePositionedOption(iterator) : parseFreeOption(iterator);
    }

    public int compareTo(Option option) {
        // Compares by position only, so two options at the same position compare as 0 even when
        // equals is false.
        return new Integer(getPosition()).compareTo(new Integer(option.getPosition()));
    }

    public int compareTo(Object o) {
        return compareTo((Option) o);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Matching getClass means instances of different subclasses are never equal, even with the
        // same fields.
        if (o != null && getClass() == o.getClass()) {
            AbstractOption option = (AbstractOption) o;
            if (position != option.position) {
                return false;
            }
            if (required != option.required) {
                return false;
            }
            return name.equals(option.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int counter = AbstractOption.counter;
        // Combines the same three fields that equals checks, so equal options hash alike. Example:
        // name hash h, required true and position 2 give 29 * (29h + 1) + 2.
        int result = 29 * (29 * name.hashCode() + (required ? 1 : 0)) + position;
        if (counter != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
        return result;
    }

    @Override
    public String toString() {
        // Optional options are wrapped in the brace strings in the usage text; required ones are
        // shown bare.
        return required ? getOptionString() : OPEN_BRACE + getOptionString() + CLOSE_BRACE;
    }

    protected String parseFreeOption(ListIterator iterator) {
        int counter = AbstractOption.counter;
        // The same iterator is passed to every option by CommandLine, so reset is called before
        // scanning.
        iterator.reset();
        while (iterator.hasNext()) {
            Argument argument = (Argument) iterator.next();
            // Arguments already marked parsed are skipped, so two options cannot consume the same
            // word.
            if (found(argument.getValue()) && !argument.isParsed()) {
                return optionFound(argument, iterator);
            }
            if (counter != 0) {
                break;
            }
        }
        return optionMissed();
    }

    protected String parsePositionedOption(ListIterator iterator) {
        try {
            // Any exception from positioning or reading, such as a position past the end of the
            // list, is treated as the option being absent.
            iterator.setPosition(position);
            Argument argument = (Argument) iterator.value();
            if (found(argument.getValue()) && !argument.isParsed()) {
                return optionFound(argument, iterator);
            }
            return optionMissed();
        } catch (Exception e) {
            return optionMissed();
        }
    }

    protected boolean found(String s) {
        // Exact, case-sensitive match of the whole word against the name.
        return name.equals(s);
    }

    protected String optionFound(Argument argument, ListIterator iterator) {
        // Marks the word consumed; the base class returns the word itself as the value.
        argument.setParsed(true);
        return argument.getValue();
    }

    protected String optionMissed() {
        if (required) {
            throw new IllegalArgumentException(strings[0]);
        }
        return null;
    }

    protected String getOptionString() {
        return getName();
    }

    // Decodes a protected string literal
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
