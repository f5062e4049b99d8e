/*
 * Runs a ManagementRequest as a LongTask parented to the application frame, then hands the same
 * request back. runAndGet calls start, then assertSuccess, and only after both returns the target.
 * The overridden execute step just runs the request.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.ManagementRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.LongTask;

public class RequestExecutor<R extends ManagementRequest> extends LongTask {

    protected final EventContext context;

    protected final R target;

    public RequestExecutor(EventContext context, R target) {
        super(Registry.getFrame());
        // Both arguments are checked before being stored, so subclasses can use context and target
        // without their own null checks.
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(target);
        this.target = target;
    }

    public R runAndGet() throws Throwable {
        start();
        assertSuccess();
        return target;
    }

    @Override
    protected void execute() throws Exception {
        target.run();
    }

}
