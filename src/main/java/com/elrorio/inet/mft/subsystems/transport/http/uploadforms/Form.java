/*
 * Models an upload form: a name, a description, display and batch flags, an optional group, and an
 * array of elements of any FormElement type. Equality and hash depend only on the name. toString
 * also touches static state shared with MemoElement. It reads the public counter tally before
 * rendering. Rendering the elements can run MemoElement.toString, which bumps that counter while
 * AbstractEvent.flipped is true. If the counter was nonzero at the start, this method then toggles
 * flipped.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.util.Arrays;

/**
 * Upload form representation.
 */
public class Form {

    private String name;

    private String description;

    // defines if form should be displayed
    private boolean enabled;

    private boolean batch;

    private String group;

    // a form can have many elements of different types
    private FormElement[] elements;
    /**
     * Public and static, so every Form shares it, and MemoElement.toString writes to it. It starts
     * at 0, and while it stays 0 Form.toString leaves flipped alone.
     */
    public static int tally = 0;

    private static final String[] encodedStrings = {decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars(""))};

    /**
     * Every field goes through its setter, so the name check in setName applies here too.
     */
    public Form(String name, String description, boolean enabled,
                boolean batch, String group, FormElement[] elements) {

        setName(name);
        setDescription(description);
        setEnabled(enabled);
        setBatch(batch);
        setGroup(group);
        setElements(elements);
    }

    /**
     * Leaves the name null, so equals and hashCode need setName first.
     */
    public Form() {}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public FormElement[] getElements() {
        return elements;
    }

    public void setElements(FormElement[] elements) {
        this.elements = elements;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Form form = (Form) o;
        // Forms with the same name are equal even if their elements differ.
        return name.equals(form.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        // Read before the elements are rendered, so an increment made by a MemoElement during this
        // same call only shows on the next call. Example: tally is 0, flipped is true, and there
        // is one memo element. The first call raises tally to 1 without toggling. The second call
        // sees 1 and sets flipped to false.
        int tally = Form.tally;
        // The list form of elements calls each element's toString in array order.
        java.lang.String result = encodedStrings[1] + name + '\'' + encodedStrings[3] +
                description + '\'' + encodedStrings[5] +
                enabled + encodedStrings[2] + batch +
                encodedStrings[4] + group + '\'' + encodedStrings[0] +
                Arrays.asList(elements) + '}';
        if (tally != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return result;
    }
    /**
     * A one-character input also has its first char XORed with 0x53 before decode.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x53);
        }
        return chars;
    }

    private static String decode(char[] cString) {
        for (int i = 0, length = cString.length; i < length; ++i) {
            // The key depends on position modulo 5, so char 8 uses 101.
            cString[i] = (char) (cString[i] ^ (char) switch (i % 5) {case 0: yield 86;case 1: yield 81;case 2: yield 71;case 3: yield 101;default: yield 83; });
        }
        return new String(cString).intern();
    }
}
