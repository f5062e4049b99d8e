package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.audit.reporting.Report;

public interface ReportsTaskListener {

    void completed(ReportsTask task, Report[] report);

    void failed(ReportsTask task);
}
