/*
 * Callbacks from a DeleteReportTask: reportReady passes a Report, and done signals that the task
 * finished.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.audit.reporting.Report;

public interface ReportOperationListener {

    void reportReady(DeleteReportTask deleteReportTask, Report report);

    void done(DeleteReportTask deleteReportTask);


}
