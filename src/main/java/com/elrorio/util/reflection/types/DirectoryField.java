/*
 * Describes a directory field type by a default path string. toString writes labels[0], the
 * default and a closing quote, then labels[1] and the superclass text.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

public class DirectoryField extends FieldType {
    public static boolean ready;
    public final String defaultValue;
    private static final String[] labels = {
        decode(prepare("")),
                    decode(prepare("")),
    };
    public DirectoryField(String defaultValue) {
        // The default is checked by Assert.notNull before it is stored; the no-arg constructor
        // passes an empty string.
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }

    public DirectoryField() {
        this("");
    }

    @Override
    public String toString() {
        return labels[0] + defaultValue + '\'' + labels[1] + super.toString();
    }
    /**
     * A one-char input has its char XORed with 22 before decode; longer inputs pass through.
     */
    private static char[] prepare(String s) {final char[] c= s.toCharArray();if(c.length<2){c[0]^=22;return c;}return c;}
    // XOR-decodes the label with a repeating five-value key
    private static String decode(final char[] c) {for(int i=0;c.length>i;i++){c[i]=(char)(c[i]^(i%5==0?104:i%5==1?70:i%5==2?85:i%5==3?121:22));}return new String(c).intern();}

}
