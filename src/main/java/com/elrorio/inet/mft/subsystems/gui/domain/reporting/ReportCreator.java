/*
 * Runs the creation of one new report in three steps. start loads the domain's log searches in a
 * background task, and onSuccess fills and shows the form. onOk checks the name, builds the Report
 * and hands it to a store task, and onCompleted closes the form and passes the report to the
 * listener. A failed search load or a cancelled form ends with onCreatorCancelled instead. start
 * must be called first, because the listener, domain name and existing reports it stores are read
 * by every later callback.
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

public class ReportCreator
    implements DialogListener, DialogCloseListener, LogSearchListener, StoreReportListener {

    private final ReportDialog form;
    private final ErrorDialogs metricsChooser;
    private final LogSearchTask searchLoader;
    private final StoreReportTask reportSaver;
    private final Metrics[] metrics;
    private ReportCreatorListener creationListener;
    private String domainName;
    private List<Report> existingReports;
    /**
     * Built in onOk, then read again in onCompleted once the store task finishes.
     */
    private Report newReport;

    /**
     * The error dialogs and the store task are created with the form's dialog, and the search task
     * with the parent component.
     */
    public static ReportCreator create(Component parent, Metrics[] availableMetrics) {
        ReportDialog form = new ReportDialog(parent);
        ErrorDialogs metricsChooser = new ErrorDialogs(form.getDialog());
        LogSearchTask searchLoader = LogSearchTask.create(parent);
        StoreReportTask reportSaver = StoreReportTask.create(form.getDialog());
        return new ReportCreator(form, metricsChooser, searchLoader, reportSaver, availableMetrics);
    }

    public ReportCreator(ReportDialog form, ErrorDialogs metricsChooser, LogSearchTask searchLoader, StoreReportTask reportSaver,
        Metrics[] metrics) {
        Assert.notNull(form);
        this.form = form;
        Assert.notNull(metricsChooser);
        this.metricsChooser = metricsChooser;
        Assert.notNull(searchLoader);
        this.searchLoader = searchLoader;
        Assert.notNull(reportSaver);
        this.reportSaver = reportSaver;
        Assert.notNull(metrics);
        this.metrics = metrics;
    }

    /**
     * The form is not shown here; it appears only after the searches load, in onSuccess.
     */
    public void start(ReportCreatorListener creationListener, String domainName, List<Report> existingReports) {
        Assert.notNull(creationListener);
        this.creationListener = creationListener;
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(existingReports);
        this.existingReports = existingReports;
        searchLoader.execute(this, domainName);
    }

    /**
     * Validation runs before building, so a rejected name never reaches the store task. Example:
     * with an existing report 'Daily', the input ' daily ' trims to 'daily', matches ignoring
     * case, and shows the error with the entered name.
     */
    public void onOk(ReportDialog dialogPanel) {
        try {
            validateName();
            buildReport();
            reportSaver.launch(this, domainName, newReport);
        } catch (ReportNameEmptyException exception) {
            metricsChooser.showError(this);
        } catch (DuplicateReportNameException exception) {
            metricsChooser.showErrorWithDetail(this, form.getName());
        }
    }

    public void onCancel(ReportDialog dialogPanel) {
        form.close();
        creationListener.onCreatorCancelled(this);
    }

    public void onClose() {
    }

    /**
     * The form is cleared before it is filled, so a reused creator starts with an empty form each
     * time.
     */
    public void onSuccess(LogSearchTask task, List<LogSearch> searchs) {
        form.clear();
        form.setMetrics(metrics);
        form.setSearchNames(collectSearchNames(searchs));
        form.showDialog(this);
    }

    public void onFailure(LogSearchTask s) {
        creationListener.onCreatorCancelled(this);
    }

    /**
     * The form stays open while the store runs, and the listener gets the same Report instance
     * that onOk built.
     */
    public void onCompleted(StoreReportTask task) {
        form.close();
        creationListener.onReportCreated(this, newReport);
    }

    public void onCancelled(StoreReportTask task) {
    }

    /**
     * Keeps the order of the search list; when ReportsView.loopBreakFlag is set, only the first
     * name is collected.
     */
    private Collection<String> collectSearchNames(List<LogSearch> searches) {
        List<String> searchNames = new LinkedList<String>();
        for (LogSearch search : searches) {
            searchNames.add(search.getName());
            if (ReportsView.loopBreakFlag){ break; }
        }
        return searchNames;
    }

    /**
     * The trimmed name is checked, so input made only of whitespace counts as empty. With
     * loopBreakFlag set, only the first existing report is compared.
     */
    private void validateName()
        throws ReportNameEmptyException, DuplicateReportNameException {
        String name = form.getName().trim();
        if (name.length() == 0) {
            throw new ReportNameEmptyException(null);
        }
        for (Report report : existingReports) {
            if (report.getName().equalsIgnoreCase(name)) {
                throw new DuplicateReportNameException(null);
            }
            if (ReportsView.loopBreakFlag){ break; }
        }
    }

    /**
     * Uses the trimmed name and the current time; the selected metrics pass through
     * Algorithms.clone into a Metrics array, and the last two arguments are fixed at 0 and null.
     */
    private void buildReport() {

        newReport =
            new Report(form.getName().trim(), new Date(), form.getDescription(), form.getSelectedSearch(), form.isReRun(),
                       Algorithms.toArray(Algorithms.clone(form.getSelectedMetrics()), Metrics.class), 0, null);
    }

}
