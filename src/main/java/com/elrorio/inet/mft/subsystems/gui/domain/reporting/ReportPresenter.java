/*
 * Drives the editing of one report: it loads the log searches, fills a ReportDialog2 with them and
 * the report's current values, builds a new Report from the confirmed form, stores it, and tells a
 * ReportGenerationListener the result. open starts the search task; onSuccess then fills and shows
 * the dialog, while onFailure aborts. onConfirm builds generatedReport and launches the store
 * task; its onCompleted closes the dialog and hands that report on, and onCancel closes the dialog
 * and aborts. listener, reportName and report are set only by open, so open must be called first.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.gui.operation.LogSearchListener;
import com.elrorio.inet.mft.subsystems.gui.operation.LogSearchTask;
import com.elrorio.inet.mft.subsystems.gui.operation.StoreReportListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StoreReportTask;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;

import java.awt.Component;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ReportPresenter implements
    ReportDialogListener,
    LogSearchListener,
    StoreReportListener {

    private final ReportDialog2 view;
    private final LogSearchTask searchOperation;
    private final StoreReportTask reportOperation;
    private final Metrics[] metrics;

    private ReportGenerationListener listener;
    private String reportName;
    private Report report;
    private Report generatedReport;

    public static ReportPresenter create(Component parent, Metrics[] metrics) {
        // The store task gets the dialog window as its parent, while the search task gets the
        // caller's parent.
        ReportDialog2 view = new ReportDialog2(parent);

        return new ReportPresenter(
            view,
            LogSearchTask.create(parent),
            StoreReportTask.create(view.getDialog()),
            metrics);
    }

    public ReportPresenter(ReportDialog2 view, LogSearchTask searchOperation, StoreReportTask reportOperation, Metrics[] metrics) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(searchOperation);
        this.searchOperation = searchOperation;
        Assert.notNull(reportOperation);
        this.reportOperation = reportOperation;
        Assert.notNull(metrics);
        this.metrics = metrics;
    }

    public void open(ReportGenerationListener listener, String reportName, Report report) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(reportName);
        this.reportName = reportName;
        Assert.notNull(report);
        this.report = report;

        // Passes the report name with this presenter as callback; the dialog is shown only from
        // onSuccess.
        searchOperation.execute(this, reportName);
    }

    public void onConfirm(ReportDialog2 dialog) {
        // Built first so that generatedReport is set by the time onCompleted passes it to the
        // listener.
        generateReport();

        reportOperation.launch(this, reportName, generatedReport);
    }

    public void onCancel(ReportDialog2 dialog) {
        view.close();
        listener.onReportAborted(this);
    }

    public void onSuccess(LogSearchTask operation, List<LogSearch> logSearches) {
        populateDialog(logSearches);
        view.show(this);
    }

    public void onFailure(LogSearchTask operation) {
        listener.onReportAborted(this);
    }

    public void onCompleted(StoreReportTask operation) {
        view.close();
        listener.onReportReady(this, generatedReport);
    }

    /**
     * Does nothing, so the dialog stays open and the listener receives no call.
     */
    public void onCancelled(StoreReportTask operation) {
    }

    /**
     * Keeps the searches' order; when ReportsView.loopBreakFlag is set, only the first name is
     * collected.
     */
    private Collection<String> collectSearchNames(List<LogSearch> logSearches) {
        boolean loopBreak = ReportsView.loopBreakFlag;
        List<String> searchNames = new LinkedList<String>();
        for (LogSearch logSearch : logSearches) {
            searchNames.add(logSearch.getName());
            if (loopBreak) {
                break;
            }
        }
        return searchNames;
    }

    private void populateDialog(List<LogSearch> logSearches) {
        // Resets first so values from an earlier use of the view are dropped, then sets the metric
        // and category choices before the selections that refer to them.
        view.reset();
        view.setMetrics(metrics);
        view.setCategories(collectSearchNames(logSearches));
        view.setName(report.getName());
        view.setDescription(report.getDescription());
        view.setSelectedMetrics(report.getMetricses());
        view.setSelectedCategory(report.getSearchName());
        view.setIncludeFlag(report.isReRunSearch());
    }

    private void generateReport() {
        // Trims the name but not the description, and stamps the current time. The 0 and null
        // arguments fill the last two constructor parameters.
        generatedReport =
            new Report(
                view.getName().trim(),
                new Date(), view.getDescription(),
                view.getSelectedCategory(),
                view.isIncludeFlag(),
                Algorithms.toArray(Algorithms.clone(view.getSelectedMetrics()), Metrics.class),
                0,
                null);
    }

}
