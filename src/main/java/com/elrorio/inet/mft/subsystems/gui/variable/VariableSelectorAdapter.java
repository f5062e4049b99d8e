package com.elrorio.inet.mft.subsystems.gui.variable;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * The view of a {@link VariableContext}: a modal list of the variables to pick one from.
 */
public class VariableSelectorAdapter {

    private final Component parent;

    public VariableSelectorAdapter(Component parent) {
        this.parent = parent;
    }

    /**
     * Returns the variable the user picked, or null when the user cancelled.
     */
    public String choose(String[] variables) {
        // The first variable is preselected; an empty array shows no preselection, and a null
        // array throws.
        Object selected = JOptionPane.showInputDialog(parent, null, null, JOptionPane.PLAIN_MESSAGE, null,
                variables, variables.length > 0 ? variables[0] : null);
        // The cast holds because only the given strings can be picked.
        return (String) selected;
    }
}
