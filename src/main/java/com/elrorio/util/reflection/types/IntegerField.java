/*
 * Describes an integer field type with default, minimum, maximum and step values. The shorter
 * constructors fill in the full int range and a step of 10. toString writes the four numbers
 * between five labels. It then toggles the shared AbstractEvent.flipped flag whenever
 * BooleanField.counter was nonzero at the start of the call. That flag decides whether
 * ChoiceField.toString raises the counter.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.reflection.FieldType;

public class IntegerField extends FieldType {
    private static final int DEFAULT_STEP_VALUE = 10;
    public final int defaultValue;
    public final int minValue;
    public final int maxValue;
    public final int stepValue;
    private static final String[] labels = {
        decode(prepare("")),
                    decode(prepare("")),
                        decode(prepare("")),
                                decode(prepare("")),
                                            decode(prepare("")),
    };
    /**
     * All four values are stored as given, with no check that the default lies between min and
     * max.
     */
    public IntegerField(int defaultValue, int minValue, int maxValue, int stepValue) {
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepValue = stepValue;
    }

    public IntegerField(int defaultValue) {
        // IntegerField(7) gets min Integer.MIN_VALUE, max Integer.MAX_VALUE and step 10.
        this(defaultValue, Integer.MIN_VALUE, Integer.MAX_VALUE, DEFAULT_STEP_VALUE);
    }

    public IntegerField() {
        this(0);
    }

    @Override
    public String toString() {
        // The counter is read before the text is built. While it stays nonzero, each call flips
        // the flag, so two calls in a row restore it.
        int current = BooleanField.counter;
        StringBuilder sb = new StringBuilder();
        // Labels are used out of index order: 0, 4, 3, 2, then 1.
        sb.append(labels[0]).append(defaultValue);
        sb.append(labels[4]).append(minValue);
        sb.append(labels[3]).append(maxValue);
        sb.append(labels[2]).append(stepValue);
        sb.append(labels[1]).append(super.toString());
        if (current != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return sb.toString();
    }
    /**
     * A one-char input has its char XORed with 46; longer inputs come back unchanged.
     */
    private static char[] prepare(String s) {final char[] c= s.toCharArray();if(c.length<2){c[0]^=46;return c;}return c;}
    // XOR-decodes the label with a repeating five-value key
    private static String decode(final char[] c) {for(int i=0;c.length>i;i++){c[i]=(char)(c[i]^(i%5==0?85:i%5==1?4:i%5==2?98:i%5==3?116:46));}return new String(c).intern();}

}
