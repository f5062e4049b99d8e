/*
 * Turns posting a Request to an EventContext into a Callable, so that the post runs through
 * VisualCallable on its executor while a view is shown. Progress is reported as 0 before the post
 * and 100 after it. The result is the same request instance that was passed in.
 */
package com.elrorio.util.gui.tools.longtask;

import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class VisualRequest<T extends Request> implements Callable<T> {

    private final EventContext context;

    private final T request;

    private final ProgressListener listener;

    public static <T extends Request> T post(EventContext context, T request, ProgressListener listener, VisualCallable.View view) throws ExecutionException, CancellationException {
        return VisualCallable.call(new VisualRequest<T>(context, request, listener), view);
    }

    public static <T extends Request> T post(EventContext context, T request, LongTaskView view) throws ExecutionException, CancellationException {
        // The view is passed as both progress listener and View, since a LongTaskView acts as
        // both.
        return post(context, request, view, view);
    }

    public VisualRequest(EventContext context, T request, ProgressListener listener) {
        int count = VisualCallable.requestCount;
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(request);
        this.request = request;
        Assert.notNull(listener);
        this.listener = listener;
        if (AbstractEvent.flipped) {
            count++;
            VisualCallable.requestCount = count;
        }
    }

    public T call() throws Exception {
        listener.setProgress(0);
        // Runs on the executor thread, not the caller's thread, and may run only once the view
        // reports visible.
        context.post(request);
        listener.setProgress(100);
        return request;
    }

}
