/*
 * Describes a boolean field type by its default value, false unless given. toString places the
 * default between two static labels, followed by the superclass text. The static counter is read
 * by ChoiceField and IntegerField, and ChoiceField.toString raises it.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

public class BooleanField extends FieldType {
    public static int counter;
    public final boolean defaultValue;
    private static final String[] labels = {
                    decode(prepare("")),
                    decode(prepare("")),
    };
    public BooleanField(boolean defaultValue) { this.defaultValue = defaultValue; }

    public BooleanField() {
        this(false);
    }

    @Override
    public String toString() {
        return labels[0] + defaultValue + labels[1] + super.toString();
    }
    /**
     * A one-char input has its char XORed with 22 before decode runs; longer inputs pass through
     * unchanged.
     */
    private static char[] prepare(String s) {final char[] c= s.toCharArray();if(c.length<2){c[0]^=22;return c;}return c;}
    // XOR-decodes the label with a repeating five-value key
    private static String decode(final char[] c) {for(int i=0;c.length>i;i++){c[i]=(char)(c[i]^(i%5==0?125:i%5==1?67:i%5==2?101:i%5==3?61:22));}return new String(c).intern();}
}
