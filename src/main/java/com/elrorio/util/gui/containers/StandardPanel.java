/*
 * Form panel built on GridBagLayout. Each add method puts its components on the current row and
 * then moves the row counter down, so rows appear in call order. Fields stretch horizontally while
 * labels keep their preferred width, and finish adds a transparent filler that takes all extra
 * height.
 */
package com.elrorio.util.gui.containers;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Form panel: labelled fields and plain labels line under line, closed by {@link #finish()} which keeps
 * them at the top.
 */
public class StandardPanel extends JPanel {

    private static final Insets INSETS = new Insets(3, 3, 3, 3);

    private int line;

    public StandardPanel() {
        super(new GridBagLayout());
    }

    public void addTextField(JComponent label, JComponent field) {
        add(label, constraints(0, 1, 0.0, GridBagConstraints.NONE));
        // REMAINDER ends the row, and weightx 1.0 gives the field all extra width.
        add(field, constraints(1, GridBagConstraints.REMAINDER, 1.0, GridBagConstraints.HORIZONTAL));
        line++;
    }

    /**
     * Adds a labelled field with a button (e.g. "Browse...") after it.
     */
    public void addTextField(JComponent label, JComponent field, JComponent button) {
        add(label, constraints(0, 1, 0.0, GridBagConstraints.NONE));
        add(field, constraints(1, 1, 1.0, GridBagConstraints.HORIZONTAL));
        // The button keeps its size at the row end while the field between label and button takes
        // the spare width.
        add(button, constraints(2, GridBagConstraints.REMAINDER, 0.0, GridBagConstraints.NONE));
        line++;
    }

    public void addLabel(JComponent label) {
        add(label, constraints(0, GridBagConstraints.REMAINDER, 1.0, GridBagConstraints.HORIZONTAL));
        line++;
    }

    /**
     * Fills the space below the last line.
     */
    public void finish() {
        GridBagConstraints c = constraints(0, GridBagConstraints.REMAINDER, 1.0, GridBagConstraints.BOTH);
        // No other constraints here set weighty, so this filler absorbs the extra height and the
        // rows above stay at the top.
        c.weighty = 1.0;
        add(new JPanel(null) {
            {
                setOpaque(false);
            }
        }, c);
        line++;
    }

    private GridBagConstraints constraints(int x, int width, double weightx, int fill) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        // Reads the shared row counter, so constraints must be built before line is incremented.
        c.gridy = line;
        c.gridwidth = width;
        c.weightx = weightx;
        c.fill = fill;
        c.anchor = GridBagConstraints.WEST;
        c.insets = INSETS;
        return c;
    }
}
