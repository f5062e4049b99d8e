/*
 * Generic base for WebDAV properties that holds a required name and an optional value and renders
 * them as an XmlElement tagged with the name. Subclasses pass a fixed name to the protected
 * constructor and override toXml when the value needs special formatting. equals and hashCode both
 * use the name and value, so properties behave consistently as set members or map keys.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

import com.elrorio.util.Assert;

public class BaseDavProperty<T> implements DavProperty<T> {

    protected final String name;

    protected final T value;

    private static final String[] strings;

    /**
     * Creates a property with no value, which the inherited toXml renders as an element holding
     * only its tag.
     */
    public BaseDavProperty(String name) {
        this(name, null);
    }
    protected BaseDavProperty(String name, T value) {
        super();
        Assert.isValidString(name);
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }

    /**
     * A non-null value is turned into text with String.valueOf, so a Long 1024 becomes "1024"; a
     * null value yields an element with only the tag.
     */
    public XmlElement toXml() {
        return (value != null)
               ? new XmlElement(getName(), String.valueOf(value))
               : new XmlElement(getName());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseDavProperty)) {
            return false;
        }
        BaseDavProperty that = (BaseDavProperty) o;
        // Any BaseDavProperty subclass is accepted, so two different subclasses with the same name
        // and value compare equal; the value comparison is null-safe on both sides.
        return name.equals(that.name) && (value != null ? value.equals(that.value) : that.value == null);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // Combines the name and value hashes with the usual multiplier 31, and a null value
        // contributes 0, matching the null handling in equals.
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The value is joined by string concatenation, so a null value prints as "null" and does
        // not throw.
        return strings[1] + name + '\'' + strings[0] + value + '}';
    }

    private static char[] encode(String str) {
        char[] cs = str.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x7c;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        char[] result = cs;
        for (int i = 0, length = result.length; i < length; i++) {
            result[i] = (char) (result[i] ^ switch (i % 5) {
                case 0 -> 0x55;
                case 1 -> 0x0b;
                case 2 -> 0x3d;
                case 3 -> 0x3f;
                default -> 0x7c;
            });
        }
        return new String(result).intern();
    }

    static {
        strings = new String[]{decode(encode("")), decode(encode(""))};
    }
}
