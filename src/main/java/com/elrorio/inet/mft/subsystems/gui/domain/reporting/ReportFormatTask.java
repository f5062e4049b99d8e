/*
 * Runs ReportFormatService.format for one report as a BackgroundTask and reports the outcome to a
 * ReportFormatListener. startFormatting stores the listener and report and then calls start. run
 * does the formatting, and the taskCompleted, taskCancelled and taskError hooks forward the
 * outcome. On success, formatSelected receives the formatted data and MIME type. On error, the
 * ErrorReporter shows the exception, and closing that dialog calls formatCancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.reporting.ReportFormatService;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class ReportFormatTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorView;
    private final ReportFormatService formatService;

    private ReportFormatListener listener;
    private Report report;
    private ReportFormatService.Result result;

    /**
     * Gives a BusyDialog and an ErrorReporter the same parent component.
     */
    public static ReportFormatTask create(Component parent, ReportFormatService formatService) {
        return new ReportFormatTask(
            new BusyDialog(parent),
            new ErrorReporter(parent),
            formatService);
    }

    public ReportFormatTask(BackgroundTaskView view, ErrorReporter errorView, ReportFormatService formatService) {
        super(view);
        Assert.notNull(errorView);
        this.errorView = errorView;
        Assert.notNull(formatService);
        this.formatService = formatService;
    }

    /**
     * Hides the error dialog, then reports the failed format to the listener as a cancellation.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.formatCancelled(this);
    }

    /**
     * Both fields must be set before start, because run and the completion hooks read them.
     */
    public void startFormatting(ReportFormatListener listener, Report report) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(report);
        this.report = report;

        start();
    }

    @Override
    protected void run() throws Exception {
        // The result is kept in a field so that taskCompleted can read its data and mimeType.
        result = formatService.format(report);
    }

    @Override
    protected void taskCompleted() {
        listener.formatSelected(this, result.data, result.mimeType);
    }

    @Override
    protected void taskCancelled() {
        listener.formatCancelled(this);
    }

    @Override
    protected void taskError(Exception exception) {
        errorView.setException(exception);
        // Passes this task as the DetailedErrorDialog.Listener, so closing the error dialog
        // reaches onClose.
        errorView.show(this);
    }

}
