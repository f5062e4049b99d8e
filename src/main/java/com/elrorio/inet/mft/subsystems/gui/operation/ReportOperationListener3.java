/*
 * Success and failure callbacks for a StartLogSearchTask, each given that task.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ReportOperationListener3 {

    void onSuccess(StartLogSearchTask task);

    void onFailure(StartLogSearchTask task);
}
