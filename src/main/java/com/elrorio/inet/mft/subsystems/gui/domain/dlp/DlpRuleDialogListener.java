/*
 * Notified when a DlpRuleDialog is saved or cancelled, and receives the dialog itself.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

public interface DlpRuleDialogListener {

    void onSave(DlpRuleDialog dialog);

    void onCancel(DlpRuleDialog dialog);
}
