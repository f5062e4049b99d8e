/*
 * Callback pair through which an element selection dialog reports OK as onConfirm and Cancel as
 * onCancel, passing itself back.
 */
package com.elrorio.inet.mft.subsystems.gui;

public interface SelectionDialogListener {
    public void onConfirm(ElementSelectionDialog dialog);
    public void onCancel(ElementSelectionDialog dialog);
}
