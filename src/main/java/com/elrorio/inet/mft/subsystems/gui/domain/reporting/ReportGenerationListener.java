/*
 * Told by ReportPresenter when an edited report has been stored, or when editing was abandoned or
 * failed.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import com.elrorio.inet.mft.audit.reporting.Report;

public interface ReportGenerationListener {

    void onReportReady(ReportPresenter presenter, Report report);

    void onReportAborted(ReportPresenter presenter);

}
