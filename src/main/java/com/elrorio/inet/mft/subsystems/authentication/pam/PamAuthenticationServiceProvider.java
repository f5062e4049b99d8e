/*
 * Handles ServiceRequest messages to test PAM settings on demand. For a descriptor whose class is
 * exactly PamAuthenticationServiceDescriptor, handle builds a short-lived
 * PamAuthenticationService, starts it on a fresh context, runs one authentication and disposes the
 * service whatever the outcome. Invalid credentials become ManagementRequestException, other
 * failures become RequestException, and unsupported descriptors return false. attach and detach
 * subscribe and unsubscribe this handler around the base service wiring.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.ManagementRequestException;
import com.elrorio.inet.mft.ServiceRequest;
import com.elrorio.inet.mft.ServiceRequestHandler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class PamAuthenticationServiceProvider extends BaseService implements ServiceRequestHandler {

    private static final String name = decryptString(xorChars(""));

    public PamAuthenticationServiceProvider(String serviceName, DataFileProvider dataFileProvider) {
        super(name, serviceName, dataFileProvider);
    }

    public boolean handle(ServiceRequest request, EventContext context) throws Request.RequestException {
        ServiceDescriptor descriptor = request.getDescriptor();
        // Returning false leaves the request to other handlers on the context.
        if (!supports(descriptor)) {
            return false;
        }
        PamAuthenticationService service = null;
        try {
            // createService ignores the context argument; the service is only bound to a context
            // by start on the next line.
            service = (PamAuthenticationService)createService(descriptor, new CommonEventContext(""));
            // Starting attaches the service's request listener to its own new context, not to this
            // provider's.
            service.start(new CommonEventContext(""));
            // The request's service name is passed as the login and its user name as the password
            // argument; location becomes the host.
            service.authenticate(new Credentials(request.getServiceName(), request.getUserName(), request.getLocation(), ""));
            return true;
        } catch (InvalidCredentialsException e) {
            // Only a credentials rejection becomes a ManagementRequestException; any other
            // failure, including one during start, is wrapped as a RequestException.
            throw new ManagementRequestException(request, e);
        } catch (Exception ex) {
            throw new Request.RequestException(request, ex);
        } finally {
            // Runs on every path, so even a failed test disposes the service; it stays null only
            // when creation itself threw.
            if (null != service) {
                service.dispose();
            }
        }
    }

    protected boolean supports(ServiceDescriptor descriptor) {
        // Exact class comparison, so subclasses are rejected; descriptor must be non-null, or
        // getClass throws NullPointerException.
        return PamAuthenticationServiceDescriptor.class == descriptor.getClass();
    }

    protected ServiceDescriptor getDefaultDescriptor() {
        // No default descriptor exists for PAM; the settings must be supplied.
        return null;
    }

    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        PamAuthenticationServiceDescriptor pamDescriptor = (PamAuthenticationServiceDescriptor)descriptor;
        return new PamAuthenticationService(pamDescriptor.getAccountTemplate(), pamDescriptor.isDebugEnabled());
    }

    /**
     * Base attachment comes first, then the ServiceRequest subscription; detach undoes them in
     * reverse order.
     */
    protected void attach() {
        super.attach();
        context.attach(this, ServiceRequest.class);
    }

    protected void detach() {
        context.detach(this, ServiceRequest.class);
        super.detach();
    }
    // Single-character strings get an extra XOR before decoding.
    private static char[] xorChars( final String source ) {
        char[] result = source.toCharArray();
        if( result.length < 2 ) result[0] ^= '#';
        return result;
    }
    // XOR-decodes the characters with a five-value repeating key.
    private static String decryptString(final char[] src) {
        final int len = src.length;
        char[] dst = src.clone();
        for (int i = 0 ; len > i; ++i) {
            switch (i % 5) {
                case 0:
                    dst[i] ^= 6 ;
                    break;
                case 1:
                    dst[i] ^= 23 ;
                    break;
                case 2:
                    dst[i] ^= 115 ;
                    break;
                case 3:
                    dst[i] ^= 79 ;
                    break;
                default:
                    dst[i] ^= 35 ;
                    break;
            }
        }
        return new String(dst).intern();
    }
}
