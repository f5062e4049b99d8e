/*
 * A JSpinner over Long values that wraps around at its limits. RolloverNumberModel returns the
 * minimum when stepping past the maximum, and the maximum when stepping below the minimum. The int
 * accessors narrow or widen the stored Long, and the editor shows whole numbers through the "0"
 * pattern.
 */
package com.elrorio.util.gui.elements;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class IntegerSpinner extends JSpinner {

    private static final int DEFAULT_STEP = 1;

    public IntegerSpinner(long minValue, long maxValue) {
        this(minValue, maxValue, DEFAULT_STEP);
    }

    public IntegerSpinner(long minValue, long maxValue, long step) {
        // Starts at minValue. SpinnerNumberModel throws IllegalArgumentException if the starting
        // value lies outside minimum..maximum, which also applies to the explicit value in the
        // next constructor.
        super(new RolloverNumberModel(new Long(minValue), new Long(minValue), new Long(maxValue), new Long(step)));
        setEditor(new NumberEditor(this, "0"));
    }

    public IntegerSpinner(long minValue, long maxValue, long step, long value) {
        super(new RolloverNumberModel(new Long(value), new Long(minValue), new Long(maxValue), new Long(step)));
        setEditor(new NumberEditor(this, "0"));
    }

    public int getIntValue() {
        // The value is cast to Long, and intValue keeps only the low 32 bits of values outside the
        // int range.
        return ((Long) getValue()).intValue();
    }

    public void setIntValue(int value) {
        setValue(new Long(value));
    }

    public long getLongValue() {
        return ((Long) getValue()).longValue();
    }

    public void setLongValue(long value) {
        setValue(new Long(value));
    }

    /**
     * The int bound is widened to a Long so it compares with the Long values the model holds. The
     * current value is not moved into the new range.
     */
    public void setMinValue(int minValue) {
        ((SpinnerNumberModel) getModel()).setMinimum((long) minValue);
    }

    public void setMaxValue(int maxValue) {
        ((SpinnerNumberModel) getModel()).setMaximum((long) maxValue);
    }

    public void setColumns(int columns) {
        ((NumberEditor) getEditor()).getTextField().setColumns(columns);
    }

    protected static class RolloverNumberModel extends SpinnerNumberModel {

        public RolloverNumberModel(Long value, Long minimum, Long maximum, Long step) {
            super(value, minimum, maximum, step);
        }

        @Override
        public Object getNextValue() {
            Object next = super.getNextValue();
            // super returns null once value plus step passes the limit. With range 1..5 and step
            // 1, next from 5 gives 1, and previous from 1 gives 5.
            return next != null ? next : getMinimum();
        }

        @Override
        public Object getPreviousValue() {
            Object prev = super.getPreviousValue();
            return prev != null ? prev : getMaximum();
        }

    }
}
