/*
 * Holds one dropdown field of an upload form: a name, its option values and a required flag. It
 * hands itself to a type-specific visitor through accept. Identity is the name alone, so equals
 * and hashCode ignore the options and the flag. toString joins the fields with labels taken from
 * an XOR-decoded string table.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

import java.util.Arrays;

/**
 * Dropdown element of an upload form.
 */
public class DropdownElement implements FormElement<DropdownElement.Visitor> {

    private String name;

    /**
     * Kept by reference. The array passed to the constructor or setter is the same one getValues
     * returns, so a caller's later edits show through.
     */
    private String[] values;
    private boolean required;

    private static final String[] encodedStrings = {decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars(""))};

    public DropdownElement(String name, String[] values, boolean required) {
        setName(name);
        setValues(values);
        setRequired(required);
    }
    /**
     * Leaves every field unset. The name must be set before equals or hashCode is used, since both
     * dereference it.
     */
    public DropdownElement() {}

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

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    /**
     * Double dispatch: the visitor's DropdownElement overload runs, and its result is returned
     * unchanged.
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
        DropdownElement element = (DropdownElement) o;
        // Two dropdowns with the same name but different options compare equal.
        return name.equals(element.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        // Labels come from table entries 2, 0 and 1 in that order. The options print in list form,
        // for example [a, b].
        return encodedStrings[2] + name + '\'' + encodedStrings[0] +
                Arrays.asList(values) + encodedStrings[1] +
                required + '}';
    }
    /**
     * A one-character input also has its first char XORed with 0x25 before decode.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x25);
        }
        return chars;
    }

    private static String decode(char[] cString) {
        for (int i = 0, length = cString.length; i < length; ++i) {
            // Keys cycle by position modulo 5, so char 6 uses 8 and char 9 uses 37.
            cString[i] = (char) (cString[i] ^ (char) switch (i % 5) {case 0: yield 19;case 1: yield 8;case 2: yield 92;case 3: yield 73;default: yield 37; });
        }
        return new String(cString).intern();
    }
    public static interface Visitor extends Visitable.VisitorBase {
        Object visit(DropdownElement element) throws Visitable.VisitorException;
    }

}
