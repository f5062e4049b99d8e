/*
 * Connects the report preview flow: prepareReport clears the preview dialog and starts a
 * ReportFormatTask with this controller as its listener. When content arrives, formatSelected
 * loads it into the preview and registers the controller, which also shows the modal dialog. From
 * there the dismiss button reaches onItemAdded, which clears and closes the preview, and the print
 * button reaches onItemRemoved, which hands the preview's printable to the Printer with this
 * controller as its listener. Cancellation and print completion or failure are received but take
 * no action.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.reporting.ReportFormatService;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.CommonPrinter;
import com.elrorio.util.gui.tools.Printer;

import java.awt.Component;

public class ReportPreviewController implements ReportListener, ReportFormatListener, Printer.Listener {

    //region Fields
    private final ReportPreviewDialog previewDialog;
    private final ReportFormatTask formatDialog;
    private final Printer printer;
    //endregion

    //region Constructors

    public static ReportPreviewController create(Component component, ReportFormatService service) {
        // Default wiring: a new preview dialog and format task on the given owner component, plus
        // a CommonPrinter.
        ReportPreviewDialog previewDialog = new ReportPreviewDialog(component);
        ReportFormatTask formatDialog = ReportFormatTask.create(component, service);
        Printer printer = new CommonPrinter();
        return new ReportPreviewController(previewDialog, formatDialog, printer);
    }

    /**
     * Each collaborator is asserted non-null, so the callbacks use them without further checks.
     */
    public ReportPreviewController(ReportPreviewDialog previewDialog, ReportFormatTask formatDialog, Printer printer) {
        Assert.notNull(previewDialog);
        this.previewDialog = previewDialog;
        Assert.notNull(formatDialog);
        this.formatDialog = formatDialog;
        Assert.notNull(printer);
        this.printer = printer;
    }

    //endregion
    //region Methods

    public void prepareReport(Report report) {
        previewDialog.clear();
        formatDialog.startFormatting(this, report);
    }

    public void onItemAdded(ReportPreviewDialog dialog) {
        previewDialog.clear();
        previewDialog.close();
    }

    public void onItemRemoved(ReportPreviewDialog dialog) {
        printer.start(this, previewDialog.getPrintable());
    }

    public void formatSelected(ReportFormatTask reportFormatTask, String content, String contentType) {
        previewDialog.setContent(content, contentType);
        previewDialog.setListener(this);
    }

    public void formatCancelled(ReportFormatTask reportFormatTask) {
    }

    public void onCompleted(Printer printer) {
    }

    public void onError(Printer printer, Exception error) {
    }

    //endregion


}
