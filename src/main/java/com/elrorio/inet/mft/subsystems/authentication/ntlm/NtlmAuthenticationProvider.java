/*
 * Handles management service requests whose descriptor is exactly an NtlmServiceDescriptor by
 * checking a logon against the configured Windows host. Each request gets a throwaway
 * NtlmAuthenticationService built from the descriptor's host, domain and template. That service is
 * started, asked to authenticate with values taken from the request, and disposed whether or not
 * the logon succeeds. The provider listens for ServiceRequest events only between attach and
 * detach.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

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

public class NtlmAuthenticationProvider extends BaseService implements ServiceRequestHandler {

    /**
     * Assigned once in the static initializer and passed to BaseService as this provider's service
     * name.
     */
    private static final String serviceName;

    public NtlmAuthenticationProvider(String defaultServicesFileName, DataFileProvider dataFileProvider) {
        super(serviceName, defaultServicesFileName, dataFileProvider);
    }

    @Override
    public boolean handle(ServiceRequest request, EventContext context) throws Request.RequestException {
        ServiceDescriptor descriptor = request.getDescriptor();
        if (this.supports(descriptor)) {
            NtlmAuthenticationService service = null;
            try {
                // A new service is built for every request, so nothing is kept between requests.
                service = (NtlmAuthenticationService)this.createService(descriptor, new CommonEventContext(""));
                service.start(new CommonEventContext(""));
                // Passes the request's service name, user name and location, plus an empty fourth
                // value, to the Credentials constructor.
                service.authenticate(new Credentials(request.getServiceName(), request.getUserName(), request.getLocation(), ""));
            }
            catch (InvalidCredentialsException e) {
                // Rejected credentials become a ManagementRequestException. This catch must stay
                // before the generic one, which wraps every other failure, including errors from
                // createService or start.
                throw new ManagementRequestException(request, e);
            }
            catch (Exception e) {
                throw new Request.RequestException(request, e);
            }
            finally {
                // The null check covers createService throwing before service is assigned;
                // otherwise the service is disposed on success and failure alike.
                if (service != null) {
                    service.dispose();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        // Compares exact classes, so a subclass of NtlmServiceDescriptor is not supported.
        return NtlmServiceDescriptor.class == serviceDescriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        // There is no default descriptor; only explicitly supplied descriptors produce services.
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        // Expects a descriptor that passed supports; any other type makes this cast throw
        // ClassCastException.
        NtlmServiceDescriptor ntlmDescriptor = (NtlmServiceDescriptor)descriptor;
        return new NtlmAuthenticationService(ntlmDescriptor.getHost(), ntlmDescriptor.getWindowsDomain(), ntlmDescriptor.getAccountTemplate());
    }

    @Override
    protected void attach() {
        // Registration comes after the base attach, and detach unregisters before the base detach,
        // mirroring this order.
        super.attach();
        ((EventContext)this.context).attach(this, ServiceRequest.class);
    }

    @Override
    protected void detach() {
        ((EventContext)this.context).detach(this, ServiceRequest.class);
        super.detach();
    }

    // XOR obfuscation helper methods
    private static char[] xorChars(String string) {
        // Only a one-character string has its single char XORed with 85 before decoding; longer
        // strings pass through unchanged.
        char[] buff = string.toCharArray();
        if (buff.length < 2) {
            buff[0] = (char) (buff[0] ^ 85);
        }
        return buff;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5, then returns the
     * interned result. For example, index 7 gives 7 % 5 = 2, so key 56 is used.
     */
    private static String decryptString(char[] buff) {
        int length = buff.length;
        for (int i = 0; i < length; ++i) {
            int k;
            char c = buff[i];
            switch (i % 5) {
                case 0: {
                    k = 92;
                    break;
                }
                case 1: {
                    k = 91;
                    break;
                }
                case 2: {
                    k = 56;
                    break;
                }
                case 3: {
                    k = 123;
                    break;
                }
                default: {
                    k = 85;
                }
            }
            buff[i] = (char) (c ^ k);
        }
        return new String(buff).intern();
    }

    static {
        serviceName = NtlmAuthenticationProvider.decryptString(NtlmAuthenticationProvider.xorChars(""));
    }
}
