/*
 * Receives a ReportDialog's OK or Cancel choice, with the dialog passed back so its values can be
 * read.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

interface DialogListener {

    void onOk(ReportDialog dialog);

    void onCancel(ReportDialog dialog);

}
