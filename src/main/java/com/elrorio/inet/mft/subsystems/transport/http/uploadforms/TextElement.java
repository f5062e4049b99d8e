/*
 * Holds a single-line text field of an upload form: a name, a default string value and a required
 * flag. It dispatches to its own visitor type. Equality and hash compare only the name. toString
 * labels the fields with strings from an XOR-decoded table built at class load.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

/**
 * Textbox element of an upload form.
 */
public class TextElement implements FormElement<TextElement.Visitor> {

    private String name;

    /**
     * One string, printed between quotes by toString. Unlike the option elements, it has no list.
     */
    private String value;
    private boolean required;

    private static final String[] encodedStrings = {decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars(""))};

    public TextElement(String name, String value, boolean required) {
        setName(name);
        setValue(value);
        setRequired(required);
    }
    /**
     * Leaves the name null, so equals and hashCode need setName first.
     */
    public TextElement() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Calls the visitor's TextElement overload and passes its result back.
     */
    public Object accept(final Visitor visitor) throws Visitable.VisitorException {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TextElement element = (TextElement) o;
        // Two text fields with the same name are equal even if their values differ.
        return name.equals(element.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        // Labels come from table entries 0, 2 and 1 in that order.
        return encodedStrings[0] + name + '\'' + encodedStrings[2] +
                value + '\'' + encodedStrings[1] +
                required + '}';
    }
    /**
     * A one-character input also has its first char XORed with 0x55 before decode.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x55);
        }
        return chars;
    }

    private static String decode(char[] cString) {
        for (int i = 0, length = cString.length; i < length; ++i) {
            // Keys cycle by position modulo 5, so char 2 uses 18 and char 7 uses it again.
            cString[i] = (char) (cString[i] ^ (char) switch (i % 5) {case 0: yield 46;case 1: yield 22;case 2: yield 18;case 3: yield 9;default: yield 85; });
        }
        return new String(cString).intern();
    }
    public static interface Visitor extends Visitable.VisitorBase {
        Object visit(TextElement element) throws Visitable.VisitorException;
    }
}
