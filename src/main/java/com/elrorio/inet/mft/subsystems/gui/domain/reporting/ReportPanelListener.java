/*
 * Callbacks for report panel actions; create and edit take no report, and the other four act on
 * one.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import com.elrorio.inet.mft.audit.reporting.Report;

public interface ReportPanelListener {

    void onCreate();

    void onEdit();

    void onOpen(Report report);

    void onExport(Report report);

    void onDelete(Report report);

    void onRename(Report report);

}
