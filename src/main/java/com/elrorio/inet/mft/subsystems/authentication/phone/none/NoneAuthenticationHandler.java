/*
 * Subview handler for the case with no service settings. validate accepts only a null descriptor,
 * and submit runs a DeleteServiceTask for the given name through AuthenticationTask on the view's
 * busy view. It also holds the static enabledFlag that AuthenticationTask and
 * NoneAuthenticationView read and change.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.management.DeleteServiceTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

import java.util.concurrent.ExecutionException;

public class NoneAuthenticationHandler implements SubviewHandler {

    public static boolean enabledFlag=false;
    @Override
    public boolean validate(LongTaskSubview v, ServiceDescriptor descriptor) {
        return descriptor == null;
    }

    @Override
    public ServiceDescriptor submit(LongTaskSubview v, EventContext context, String name, ServiceDescriptor descriptor) throws Exception {
        try {
            AuthenticationTask.run(
                    new DeleteServiceTask(context, name, descriptor),
                    v.getBusyView()
            );
            // Success yields no descriptor to the caller.
            return null;
        } catch (ExecutionException e) {
            // The failure is reported through an ErrorEvent and then rethrown, so the caller still
            // sees it; other exceptions pass up without an event.
            new ErrorEvent(context, e, true).fire();
            throw e;
        }
    }
}
