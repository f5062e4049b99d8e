package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import java.util.List;

/**
 * A list of file name expressions that the administrator edits.
 */
public interface ExpressionsView {

    /**
     * The expressions in list order.
     */
    List<String> getExpressions();

    void setExpressions(List<String> expressions);

    List<String> getSelection();

    String displayAddForm(String expression);

    void displayAlreadyContains();

    void displayExpressionError(String expression);
}
