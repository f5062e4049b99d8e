/*
 * Serves ServiceRequest events whose descriptor class is exactly
 * LDAPAuthenticationServiceDescriptor by running one trial LDAP authentication. It builds an
 * LdapAuthenticationService from the descriptor's host, port, timeout, failover servers, SSL flag,
 * DNs, password, base DN, filter, account template and hasher. It starts that service,
 * authenticates the request's service name, user name and location, and disposes it afterwards.
 * Handling only happens while attached to the context, and outcomes are reported as true or as one
 * of two exception types.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.inet.mft.ManagementRequestException;
import com.elrorio.inet.mft.ServiceRequest;
import com.elrorio.inet.mft.ServiceRequestHandler;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class LDAPAuthenticationService
extends BaseService
implements ServiceRequestHandler
{
    /**
     * Computed at class load through decodeChars and decryptString, then passed as the first
     * BaseService argument.
     */
    private static final String serviceName = decryptString(decodeChars(""));
    
    public LDAPAuthenticationService(String serviceName, DataFileProvider fileProvider) {
        // The class prefix reaches the static field past the shadowing constructor parameter.
        super(LDAPAuthenticationService.serviceName, serviceName, fileProvider);
    }
    
    public boolean handle(ServiceRequest request, EventContext context) throws Request.RequestException {
        ServiceDescriptor serviceDescriptor = request.getDescriptor();
        if (!this.supports(serviceDescriptor)) {
            return false;
        }
        LdapAuthenticationService service = null;
        try {
            // The cast is valid since supports has matched the descriptor class that createService
            // turns into an LdapAuthenticationService.
            service = (LdapAuthenticationService)this.createService(serviceDescriptor, new CommonEventContext(""));
            // start must come before authenticate on the fresh instance.
            service.start(new CommonEventContext(""));
            service.authenticate(new Credentials(request.getServiceName(), request.getUserName(), request.getLocation(), ""));
            return true;
        }
        catch (InvalidCredentialsException e) {
            // Catch order matters: a credential rejection is caught here before the broader
            // Exception catch below.
            throw new ManagementRequestException(request, e);
        }
        catch (Exception e2) {
            throw new Request.RequestException(request, e2);
        }
        finally {
            if (service != null) {
                // The finally block disposes after both return and throw. A null service means
                // creation itself failed.
                service.dispose();
            }
        }
    }
    
    @Override
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        final Class expected = LDAPAuthenticationServiceDescriptor.class;
        // Requires the exact class, so subclasses are refused, and a null descriptor throws
        // NullPointerException.
        return expected == serviceDescriptor.getClass();
    }
    
    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }
    
    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext eventContext) throws Exception {
        final LDAPAuthenticationServiceDescriptor sd = (LDAPAuthenticationServiceDescriptor)descriptor;
        // Twelve arguments in constructor order: host, port, timeout, failover servers, SSL flag,
        // user DN, search user DN, password, base DN, filter, account template, hasher. Several
        // share a type, so swapping two still compiles.
        return new LdapAuthenticationService(sd.getHost(), sd.getPort(), sd.getConnectionTimeoutMillis(), sd.getFailoverServers(), sd.getUseSsl(), sd.getUserDN(), sd.getSearchUserDN(), sd.getPassword(), sd.getBaseDN(), sd.getFilter(), sd.getAccountTemplate(), sd.getHasher());
    }
    
    @Override
    protected void attach() {
        // Base attach runs first, and detach reverses the order, so the handler is only registered
        // while the base service is attached.
        super.attach();
        ((EventContext)this.context).attach(this, ServiceRequest.class);
    }
    
    @Override
    protected void detach() {
        ((EventContext)this.context).detach(this, ServiceRequest.class);
        super.detach();
    }
    
    private static char[] decodeChars(final String value) {
        // Copies into a new array that decryptString overwrites. With fewer than two chars,
        // element zero is XORed with a fixed char first.
        final char[] buffer = value.toCharArray();
        if (buffer.length < 2) {
            buffer[0] ^= 's';
        }
        return buffer;
    }
    
    // XORs each character with a key chosen by its position modulo 5
    private static String decryptString(final char[] value) {
        // Example: index 5 gives 5 % 5 = 0 and key 37. Index 8 gives 3 and key 57.
        for (int len = value.length, i = 0; len > i; ++i) {
            final char[] array = value;
            final int n = i;
            final char c = array[n];
            int n2;
            switch (i % 5) {
                case 0: {
                    n2 = 37;
                    break;
                }
                case 1: {
                    n2 = 39;
                    break;
                }
                case 2: {
                    n2 = 111;
                    break;
                }
                case 3: {
                    n2 = 57;
                    break;
                }
                default: {
                    n2 = 115;
                    break;
                }
            }
            // XOR is its own inverse, so repeating this pass with the same keys gives back the
            // original chars.
            array[n] = (char)(c ^ n2);
        }
        // intern returns one shared instance for equal decoded strings.
        return new String(value).intern();
    }
}
