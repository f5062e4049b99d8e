/*
 * Holds a named free-text field of an upload form, with a single string value and a required flag.
 * It dispatches to its own visitor type. Equality is by name only. Its toString also raises
 * Form.tally, a counter shared with Form.toString, whenever AbstractEvent.flipped is set. That
 * makes rendering a memo change how later Form renders behave.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;
import com.elrorio.util.event.AbstractEvent;

/**
 * Memo element of an upload form.
 */
public class MemoElement implements FormElement<MemoElement.Visitor> {

    private String name;

    /**
     * A single string rather than an option list. toString prints it between quotes.
     */
    private String value;

    private boolean required;

    private static final String[] encodedStrings = {decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars(""))};

    public MemoElement(String name, String value, boolean required) {
        setName(name);
        setValue(value);
        setRequired(required);
    }
    /**
     * Leaves the name null, so equals and hashCode need setName first.
     */
    public MemoElement() {}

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
     * Double dispatch to the visitor's MemoElement overload. Its result is passed back unchanged.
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
        MemoElement element = (MemoElement) o;
        // Only the name counts. Two memos with different values but the same name are equal.
        return name.equals(element.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        // Snapshot of the shared counter. When flipped is true, the stored counter becomes this
        // value plus one, for example 4 becomes 5. Each memo rendered while flipped is set raises
        // it by one, including memos rendered inside Form.toString.
        int tally = Form.tally;
        String result = encodedStrings[1] + name + '\'' + encodedStrings[2] +
                value + '\'' + encodedStrings[0] +
                required + '}';
        if (AbstractEvent.flipped) {
            Form.tally = ++tally;
        }
        return result;
    }
    /**
     * A one-character input also has its first char XORed with 0x2 before decode.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x2);
        }
        return chars;
    }

    private static String decode(char[] cString) {
        for (int i = 0, length = cString.length; i < length; ++i) {
            // Keys cycle by position modulo 5, so char 3 uses 97 and char 5 uses 24 again.
            cString[i] = (char) (cString[i] ^ (char) switch (i % 5) {case 0: yield 24;case 1: yield 14;case 2: yield 54;case 3: yield 97;default: yield 2; });
        }
        return new String(cString).intern();
    }
    public static interface Visitor extends Visitable.VisitorBase {
        Object visit(MemoElement element) throws Visitable.VisitorException;
    }
}
