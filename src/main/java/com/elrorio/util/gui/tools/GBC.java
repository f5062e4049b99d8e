/*
 * Extends GridBagConstraints with setters that each assign one field and return the same object,
 * so constraints can be built in a single chained expression.
 */
package com.elrorio.util.gui.tools;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * {@link GridBagConstraints} with chained setters.
 */
public class GBC extends GridBagConstraints {

    public GBC setGridX(int gridx) {
        this.gridx = gridx;
        return this;
    }

    public GBC setGridY(int gridy) {
        this.gridy = gridy;
        return this;
    }

    public GBC setAnchor(int anchor) {
        this.anchor = anchor;
        return this;
    }

    /**
     * A new Insets is made on each call, so the insets are not shared with another constraint.
     */
    public GBC setInsets(int top, int left, int bottom, int right) {
        this.insets = new Insets(top, left, bottom, right);
        return this;
    }

    public GBC setWeightX(double weightx) {
        this.weightx = weightx;
        return this;
    }
}
