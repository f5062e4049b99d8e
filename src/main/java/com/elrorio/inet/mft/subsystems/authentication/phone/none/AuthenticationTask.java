/*
 * Runs a DeleteServiceTask as a Callable under a progress display. It reports 0 percent before the
 * run and 100 percent after it, then turns any error the task recorded into an exception. The
 * static run helpers hand a new instance to VisualCallable.call together with a view. After a
 * successful run it inverts the shared NoneAuthenticationHandler.enabledFlag whenever
 * AbstractEvent.flipped is set.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.management.DeleteServiceTask;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.longtask.LongTaskView;
import com.elrorio.util.gui.tools.longtask.ProgressListener;
import com.elrorio.util.gui.tools.longtask.VisualCallable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class AuthenticationTask implements Callable<DeleteServiceTask> {

    private final DeleteServiceTask task;
    private final ProgressListener listener;

    public static DeleteServiceTask run(DeleteServiceTask task, ProgressListener listener, VisualCallable.View v) throws ExecutionException, CancellationException {
        return VisualCallable.call(new AuthenticationTask(task, listener), v);
    }

    /**
     * A LongTaskView serves as both the progress listener and the visual view, so one object
     * receives both roles.
     */
    public static DeleteServiceTask run(DeleteServiceTask task, LongTaskView v) throws ExecutionException, CancellationException {
        return run(task, v, v);
    }

    public AuthenticationTask(DeleteServiceTask task, ProgressListener listener) {
        Assert.notNull(task);
        this.task = task;
        Assert.notNull(listener);
        this.listener = listener;
    }

    @Override
    public DeleteServiceTask call() throws Exception {
        // The flag is read before task.run, so any inversion below is based on the value seen when
        // the call started, not on changes made during the run.
        boolean enabled = NoneAuthenticationHandler.enabledFlag;
        listener.setProgress(0);
        task.run();
        listener.setProgress(100);

        // The error is checked only after progress has been set to 100, so the listener reaches
        // 100 even when the task failed; the thrown exception wraps whatever getError returns.
        if (task.getError() != null) {
            throw new Exception(task.getError());
        }

        if (AbstractEvent.flipped) {
            NoneAuthenticationHandler.enabledFlag = !enabled;
        }
        return task;
    }
}
