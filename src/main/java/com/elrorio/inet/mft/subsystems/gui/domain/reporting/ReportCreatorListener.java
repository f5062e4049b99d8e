/*
 * Notified when a ReportCreator either saves a new report, passing it along, or ends without
 * creating one.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import com.elrorio.inet.mft.audit.reporting.Report;

public interface ReportCreatorListener {

    void onReportCreated(ReportCreator creationTask, Report newReport);

    void onCreatorCancelled(ReportCreator creationTask);

}
