/*
 * Describes a memo field type by a default text. The constructor checks it with Assert.notNull,
 * and the no-arg form uses an empty string. toString writes labels[1], the default and a quote,
 * then labels[0] and the superclass text.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

public class MemoField extends FieldType {
    public final String defaultValue;
    private static final String[] labels = {
        decode(prepare("")),
                    decode(prepare("")),
    };

    public MemoField(String defaultValue) {
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }

    public MemoField() {
        this("");
    }

    @Override
    public String toString() {
        return labels[1] + defaultValue + '\'' + labels[0] + super.toString();
    }

    /**
     * A one-char input is XORed with 115 before decode; longer inputs pass through.
     */
    private static char[] prepare(String s) {final char[] c= s.toCharArray();if(c.length<2){c[0]^=115;return c;}return c;}
    // XOR-decodes the label with a repeating five-value key
    private static String decode(final char[] c) {for(int i=0;c.length>i;i++){c[i]=(char)(c[i]^(i%5==0?6:i%5==1?99:i%5==2?65:i%5==3?84:115));}return new String(c).intern();}

}
