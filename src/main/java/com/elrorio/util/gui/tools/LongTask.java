package com.elrorio.util.gui.tools;

import com.elrorio.util.CancellationException;
import com.elrorio.util.gui.tools.longtask.BusyDialog;
import com.elrorio.util.gui.tools.longtask.VisualCallable;

import java.awt.Component;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Work run in the background while a busy indicator covers the parent window; {@link #start()}
 * returns when the work is done, and {@link #assertSuccess()} throws what it failed with.
 */
public abstract class LongTask {

    private final Component parent;
    private Throwable error;

    protected LongTask(Component parent) {
        this.parent = parent;
    }

    public void start() {
        // Cleared first so that a successful run does not keep the previous run's error.
        error = null;
        try {
            VisualCallable.call(new Callable<Object>() {
                public Object call() throws Exception {
                    execute();
                    return null;
                }
            }, new BusyDialog(parent));
        } catch (ExecutionException e) {
            // Unwraps nested ExecutionExceptions down to the first cause that is not one. For
            // example, ExecutionException(ExecutionException(IOException)) gives the IOException.
            Throwable cause = e;
            while (cause instanceof ExecutionException && cause.getCause() != null) {
                cause = cause.getCause();
            }
            error = cause;
        } catch (CancellationException e) {
            // Cancellation is kept as the error too, so assertSuccess throws it.
            error = e;
        }
    }

    /**
     * @throws Throwable the error that the last run ended with, if any.
     */
    public void assertSuccess() throws Throwable {
        if (error != null) {
            throw error;
        }
    }

    protected abstract void execute() throws Exception;
}
