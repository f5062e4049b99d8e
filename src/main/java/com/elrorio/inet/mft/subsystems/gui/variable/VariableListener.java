package com.elrorio.inet.mft.subsystems.gui.variable;

/**
 * Told which variable the user picked in a {@link VariableContext}, or that none was picked.
 */
public interface VariableListener {

    /**
     * variable is one of the strings offered to the context and is never null.
     */
    void onVariableSelected(VariableContext source, String variable);

    void onVariableClosed(VariableContext source);
}
