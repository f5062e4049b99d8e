/*
 * Coordinates showing a log in a LogViewerDialog and then saving or printing it. runExport records
 * the source and target paths and starts LogSearchResultTask with this object as its listener, and
 * onCompleted2 puts the task's result into the dialog and shows it. While the dialog is shown, its
 * export button reaches onAttach, which hands the stored paths to LogFileSaver, and its print
 * button reaches setPrintable, which starts the Printer. onAttach depends on runExport having set
 * the paths first.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.subsystems.gui.operation.LogSearchResultTask;
import com.elrorio.inet.mft.subsystems.gui.operation.NamedTaskListener;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.CommonPrinter;
import com.elrorio.util.gui.tools.Printer;

import java.awt.Component;
import java.awt.print.Printable;

public class LogExportController implements PrintHandler, Printer.Listener, NamedTaskListener
{
    /**
     * Passed to the search task as its size argument on every run.
     */
    private static final int BUFFER_SIZE = 1_000;

    private final LogViewerDialog dialog;
    private final LogFileSaver exporter;
    private final Printer printer;
    private final LogSearchResultTask task;

    private String sourcePath;
    private String targetPath;
    
    public static LogExportController create(Component parent)
    {
        LogViewerDialog dialog = new LogViewerDialog(parent);
        // The saver gets the viewer's own JDialog, while the search task gets the outer parent.
        return new LogExportController(dialog, LogFileSaver.create(dialog.getDialog()),
                new CommonPrinter(), LogSearchResultTask.create(parent));
    }
    
    public LogExportController(LogViewerDialog dialog, LogFileSaver exporter, Printer printer,
                               LogSearchResultTask task)
    {
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(exporter);
        this.exporter = exporter;
        Assert.notNull(printer);
        this.printer = printer;
        Assert.notNull(task);
        this.task = task;
    }
    
    public void runExport(String logPath, String targetPath)
    {
        Assert.notNull(logPath);
        this.sourcePath = logPath;
        Assert.notNull(targetPath);
        this.targetPath = targetPath;
        // Both paths are stored before the task starts, because a later onAttach reuses them.
        task.execute(this, sourcePath, targetPath, BUFFER_SIZE);
    }
    
    public void onAttach(LogViewerDialog dialog)
    {
        exporter.startSave(sourcePath, targetPath);
    }

    public void onDetach(LogViewerDialog dialog)
    {
        // Ignores the dialog argument and always works on the dialog this controller was built
        // with, clearing its text before disposing it.
        this.dialog.setText("");
        this.dialog.dispose();
    }
    
    public void setPrintable(Printable target)
    {
        printer.start(this, target);
    }

    /**
     * Printer results and task cancellation are ignored here, so only a completed search produces
     * any visible effect.
     */
    public void onCompleted(Printer printer)
    {
        // do nothing
    }

    public void onError(Printer printer, Exception e)
    {
        // do nothing
    }

    public void onCompleted2(LogSearchResultTask task, String result)
    {
        dialog.setText(result);
        // The viewer is modal, so this call returns only after the dialog has been closed.
        dialog.show(this);
    }

    public void onCancelled(LogSearchResultTask task)
    {
        // do nothing 
    }
}
