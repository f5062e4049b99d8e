/*
 * Turns a message with details, or a Throwable, into one call to ExceptionView.setVisible, passing
 * itself as the listener, and then handles the view's close and details callbacks. Each static
 * show method builds a new ExceptionDialog, so every dialog is used once and ends when onClose
 * calls setUnvisible. For a Throwable, the details are its printed stack trace.
 */
package com.elrorio.util.gui.windows.exception;

import com.elrorio.util.Assert;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionPresenter implements ExceptionView.Listener {

    private final ExceptionView view;

    public static void show(Component parent, String message, String details) {
        new ExceptionPresenter(new ExceptionDialog(parent)).show(message, details);
    }

    public static void show(Component parent, String message, Throwable throwable) {
        new ExceptionPresenter(new ExceptionDialog(parent)).show(message, throwable);
    }

    public static void show(Component parent, Throwable throwable) {
        new ExceptionPresenter(new ExceptionDialog(parent)).show(throwable);
    }

    public ExceptionPresenter(ExceptionView view) {
        Assert.notNull(view);

        this.view = view;
    }

    public void show(String message, String details) {
        view.setVisible(this, message, details);
    }

    public void show(String message, Throwable throwable) {
        // Captures the full stack trace, including any causes, as text for the details area.
        StringWriter w = new StringWriter();
        PrintWriter writer = new PrintWriter(w);
        throwable.printStackTrace(writer);

        view.setVisible(this, message, w.toString());
    }

    public void show(Throwable throwable) {
        // A Throwable with no message falls back to toString; for example, a bare
        // NullPointerException shows its class name.
        show(throwable.getMessage() != null
                ? throwable.getMessage()
                : throwable.toString(), throwable);
    }

    public void onClose(ExceptionView view) {
        view.setUnvisible();
    }

    /**
     * Toggles the details area: visible details are hidden, and the method stops there unless the
     * static ExceptionDialog.swapState flag is set; hidden details are shown.
     */
    public void onDetails(ExceptionView view) {
        if (view.detailsVisible()) {
            view.hideDetails();
            if(!ExceptionDialog.swapState) return;
        }

        view.showDetails();
    }
}
