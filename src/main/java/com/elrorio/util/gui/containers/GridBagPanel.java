package com.elrorio.util.gui.containers;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel that lays out its components in lines, one line per {@link #addLine(JComponent...)}: the
 * components of a line stand side by side, the last one takes the rest of the line.
 */
public class GridBagPanel extends JPanel {

    private static final Insets INSETS = new Insets(2, 2, 2, 2);

    /**
     * Row index of the next line; each addLine uses one row.
     */
    private int line;

    public GridBagPanel() {
        super(new GridBagLayout());
    }

    public void addLine(JComponent... components) {
        for (int i = 0; i < components.length; i++) {
            boolean last = i == components.length - 1;
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = i;
            c.gridy = line;
            // The last component spans to the row end and fills it.
            c.gridwidth = last ? GridBagConstraints.REMAINDER : 1;
            c.anchor = GridBagConstraints.WEST;
            c.fill = last ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
            // A lone component gets no extra width weight; only a last one after others takes it.
            c.weightx = last && i > 0 ? 1.0 : 0.0;
            c.insets = INSETS;
            add(components[i], c);
        }
        line++;
    }
}
