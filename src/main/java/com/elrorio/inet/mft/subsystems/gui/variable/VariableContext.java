package com.elrorio.inet.mft.subsystems.gui.variable;

import com.elrorio.util.Assert;

import java.awt.Component;

/**
 * Lets the user pick one of the given variables to insert into a text, and tells the listener.
 */
public class VariableContext {

    /**
     * The chooser dialog is owned by the given parent component.
     */
    public static VariableContext create(Component parent) {
        return new VariableContext(new VariableSelectorAdapter(parent));
    }

    private final VariableSelectorAdapter view;

    public VariableContext(VariableSelectorAdapter view) {
        Assert.notNull(view);
        this.view = view;
    }

    /**
     * Blocks until the modal chooser closes, then calls exactly one listener method.
     */
    public void open(VariableListener listener, String[] variables) {
        Assert.notNull(listener);
        String variable = view.choose(variables);
        // A null choice means the user cancelled, so the listener is told the chooser closed
        // instead.
        if (variable != null) {
            listener.onVariableSelected(this, variable);
        } else {
            listener.onVariableClosed(this);
        }
    }
}
