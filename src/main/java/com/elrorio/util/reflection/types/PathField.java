/*
 * Describes a path field type by a default string, checked with Assert.notNull and empty when none
 * is given. toString builds labels[0], the default and a quote, then labels[1] and the superclass
 * text with a StringBuilder, in the same order DirectoryField uses.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

public class PathField extends FieldType {
    public final String defaultValue;
    private static final String[] labels = {
        decode(prepare("")),
                    decode(prepare(""))
    };

    public PathField(String defaultValue) {
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }

    public PathField() {
        this("");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The closing quote follows the default directly, so an empty default yields labels[0]
        // followed by a single quote.
        sb.append(labels[0]).append(defaultValue).append('\'');
        sb.append(labels[1]).append(super.toString());
        return sb.toString();
    }

    /**
     * A one-char input has its char XORed with 61; longer inputs pass through to decode unchanged.
     */
    private static char[] prepare(String s) {final char[] c= s.toCharArray();if(c.length<2){c[0]^=61;return c;}return c;}
    // XOR-decodes the label with a repeating five-value key
    private static String decode(final char[] c) {for(int i=0;c.length>i;i++){c[i]=(char)(c[i]^(i%5==0?112:i%5==1?70:i%5==2?17:i%5==3?33:61));}return new String(c).intern();}

}
