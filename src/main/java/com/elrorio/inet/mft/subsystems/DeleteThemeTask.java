/*
 * Each deletion starts with deleteTheme, which stores the callback and the domain and theme names
 * and then starts the task. run looks up the Manager registered under the key from
 * StoreWebThemeTask and deletes the theme. Success reports the theme name through
 * handleWithMessage, and cancellation reports through handle. An error shows the error reporter
 * with this task as its listener, so the callback gets handle only after the user closes the error
 * dialog.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

/**
 * Deletes a web theme of a domain in the background, as {@link StoreWebThemeTask} stores one.
 */
public class DeleteThemeTask extends BackgroundTask implements DetailedErrorDialog.Listener {
    private final ErrorReporter errorReporter;
    /**
     * Null until deleteTheme is first called; onClose and the completion methods call it without a
     * check.
     */
    private EntityHandler callback;
    private String domainName;
    private String themeName;

    public DeleteThemeTask(BackgroundTaskView view, ErrorReporter errorReporter) {
        super(view);
        Assert.notNull(errorReporter);
        this.errorReporter = errorReporter;
    }

    public void onClose(DetailedErrorDialog detailedErrorDialog) {
        detailedErrorDialog.hide();
        callback.handle(this);
    }

    /**
     * The arguments are stored before start because run and the completion methods read them.
     */
    public void deleteTheme(EntityHandler callback, String domainName, String themeName) {
        Assert.notNull(callback);
        this.callback = callback;
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(themeName);
        this.themeName = themeName;
        start();
    }

    @Override
    protected void run() throws Exception {
        ((Manager) Registry.get(StoreWebThemeTask.managerKey)).deleteWebTheme(domainName, themeName);
    }

    @Override
    protected void taskCompleted() {
        callback.handleWithMessage(this, themeName);
    }

    @Override
    protected void taskCancelled() {
        callback.handle(this);
    }

    @Override
    protected void taskError(Exception exception) {
        errorReporter.setError(exception);
        errorReporter.show(this);
    }
}
