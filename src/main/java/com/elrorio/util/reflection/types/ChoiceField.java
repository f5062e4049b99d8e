/*
 * Describes a choice field type as an array of string variants plus an optional flag.
 * createRangeChoice builds the variants from an inclusive integer range. toString renders the
 * variants, the flag and the superclass text between four static labels. It also reads
 * BooleanField.counter and, while AbstractEvent.flipped is true, stores it back plus one. This
 * leaves the returned text unchanged but alters the state that IntegerField.toString checks.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.reflection.FieldType;

import java.util.List;

public class ChoiceField extends FieldType {
    public static int counter;
    public final String[] variants;
    public final boolean optional;
    private static final String[] labels = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
    };
    public static ChoiceField createRangeChoice(int min, int max) {
        return createRangeChoice(min, max, false);
    }
    public static ChoiceField createRangeChoice(int min, int max, boolean optional) {
        // Checks that min is at most max before any list is built; labels[0] is handed to the
        // check as its message.
        Assert.lessOrEqual(min, max, labels[0]);
        List<String> list = CollectionTools.newList();
        while (min <= max) list.add(String.valueOf(min++));
        return new ChoiceField(list.toArray(new String[list.size()]), optional);
    }
    public ChoiceField(String[] variants, boolean optional) {
        this.variants = variants;
        this.optional = optional;
    }

    public ChoiceField(String[] variants) { this(variants, false); }

    /**
     * Starts with an empty variants array, so only the optional flag is set.
     */
    public ChoiceField(boolean optional) { this(new String[]{}, optional); }

    @Override
    public String toString() {
        // The counter is captured before rendering and written back only when the flipped flag is
        // set: 4 becomes 5 on that call.
        int tl = BooleanField.counter;
        String r = labels[3] + ArrayTools.toString(variants) + labels[1] + optional + labels[2] + super.toString();
        if (AbstractEvent.flipped) {
            ++tl;
            BooleanField.counter = tl;
        }
        return r;
    }
    /**
     * A one-char input has its char XORed with 48 first; longer inputs are returned as they are.
     */
    private static char[] prepare(String s) {final char[] c= s.toCharArray();if(c.length<2){c[0]^=48;return c;}return c;}
    // XOR-decodes the label with a repeating five-value key
    private static String decode(final char[] c) {for(int i=0;c.length>i;i++){c[i]=(char)(c[i]^(i%5==0?24:i%5==1?33:i%5==2?124:i%5==3?82:48));}return new String(c).intern();}

}
