/*
 * Receives the outcome of a ReportDialog2, confirm or cancel, each with the dialog that fired it.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

interface ReportDialogListener {
    void onConfirm(ReportDialog2 dialog);

    void onCancel(ReportDialog2 dialog);
}
