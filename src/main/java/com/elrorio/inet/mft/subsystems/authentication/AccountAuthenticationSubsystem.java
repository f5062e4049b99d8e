package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.inet.mft.ManagementRequestException;
import com.elrorio.inet.mft.ServiceRequest;
import com.elrorio.inet.mft.ServiceRequestHandler;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

/**
 * <p>Request handler for valid credentials.</p>
 * <p>This checks for valid credentials.</p>
 * <p>It creates a transient {@link AccountAuthenticationService} for a supported {@link com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor descriptor} and uses that to perform user login authentication.</p>
 */
public class AccountAuthenticationSubsystem extends BaseService implements ServiceRequestHandler {

    private static final String strings = decryptString(xorChars(""));

    public static boolean enabled;

    public AccountAuthenticationSubsystem(String storePath, DataFileProvider dataFileProvider) {
        super(strings, storePath, dataFileProvider);
    }

    /**
     * <p>Creates and starts a transient {@link AccountAuthenticationService authentication service} and uses it to verify credentials.</p>
     *
     * @param request {@inheritDoc}
     * @param context {@inheritDoc}
     * @return {@inheritDoc}
     * @throws Request.RequestException  {@inheritDoc}
     */
    public boolean handle(ServiceRequest request, EventContext context) throws Request.RequestException {
        ServiceDescriptor descriptor = request.getDescriptor();
        if (!supports(descriptor))
            return false;
        AccountAuthenticationService service = null;
        try {
            service = (AccountAuthenticationService) createService(descriptor, new CommonEventContext(""));
            service.start(new CommonEventContext(""));
            Credentials credentials = new Credentials(request.getServiceName(), request.getUserName(), request.getLocation(), "");
            service.authenticate(credentials);
            return true;
        } catch (InvalidCredentialsException exception) {
            throw new ManagementRequestException(request, exception);
        } catch (Exception exception) {
            throw new Request.RequestException(request, exception);
        } finally {
            if (service != null)
                service.dispose();
        }
    }

    /**
     * <p>Returns true if the descriptor's class is exactly {@link AccountAuthenticationServiceDescriptor}.</p>
     *
     * @param descriptor {@link ServiceDescriptor service descriptor} to test
     * @return {@inheritDoc}
     */
    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return AccountAuthenticationServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    /**
     * <p>Creates a new {@link AccountAuthenticationService authentication service}.</p>
     *
     * @param descriptor {@link ServiceDescriptor service descriptor} of service to create. Unused.
     * @param context    {@inheritDoc} Unused.
     * @return {@inheritDoc}
     * @throws Exception {@inheritDoc}
     */
    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        return new AccountAuthenticationService();
    }

    @Override
    protected void attach() {
        super.attach();
        ((EventContext) context).attach(this, ServiceRequest.class);
    }

    @Override
    protected void detach() {
        ((EventContext) context).detach(this, ServiceRequest.class);
        super.detach();
    }

    private static char[] xorChars(String str0) {
        char[] chars = str0.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x03;
        return chars;
    }

    private static String decryptString(char[] enc) {
        for (int i = 0, j = enc.length; i < j; i++)
            enc[i] ^= i % 5 == 0 ? '=' : i % 5 == 1 ? 'X' : i % 5 == 2 ? '8' : i % 5 == 3 ? '7' : 3;
        return new String(enc).intern();
    }
}
