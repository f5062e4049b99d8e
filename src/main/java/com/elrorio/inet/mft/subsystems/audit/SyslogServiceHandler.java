/*
 * Handles service descriptor requests for syslog settings. For each one it builds a short-lived
 * SyslogLogService from the descriptor, starts it, sends a test message, then disposes it. The
 * same class serves as the factory that turns a SyslogServiceDescriptor into a SyslogLogService
 * using W3C record formatting. attach and detach register and unregister the handler for
 * ServiceDescriptorRequest3 on the inherited event context.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.W3CRecordFormat;
import com.elrorio.inet.mft.ServiceDescriptorRequest3;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.ServiceRequestHandler2;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class SyslogServiceHandler extends BaseService implements ServiceRequestHandler2 {


    // Construction ------------------------------------------------------------

    public SyslogServiceHandler(String serviceType, DataFileProvider dataFileProvider) {
        // Passes a name from the string table, the service type and the data file provider to
        // BaseService.
        super(encodedStrings, serviceType, dataFileProvider);
    }


    // ServiceRequestHandler2 Interface ----------------------------------------

    public boolean handleServiceOperation(ServiceDescriptorRequest3 request, EventContext context) throws Request.RequestException {
        ServiceDescriptor descriptor = request.getDescriptor();
        // Returns false for any descriptor that is not exactly a SyslogServiceDescriptor, leaving
        // the request unhandled here.
        if (!supports(descriptor)) {
            return false;
        }

        // Declared outside the try so the finally block can dispose whatever was created, even
        // when start or the test send fails.
        SyslogLogService service = null;
        try {
            // One fresh context with an empty name is used for creation and another for start, so
            // the test service never uses this handler's own context.
            service = (SyslogLogService) createService(descriptor, new CommonEventContext(""));
            service.start(new CommonEventContext(""));
            service.sendTestMessage();
            return true;
        } catch (Exception e) {
            // Any failure, including a failed start or send, is reported as a RequestException
            // tied to the request.
            throw new Request.RequestException(request, e);
        } finally {
            if (service != null) {
                // Runs on success and on failure alike, whenever createService returned a service.
                service.dispose();
            }
        }
    }


    // BaseService Overrides ---------------------------------------------------

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // An exact class comparison, so subclasses of SyslogServiceDescriptor are not accepted.
        return SyslogServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor serviceDescriptor, EventContext context) {
        // The cast assumes a SyslogServiceDescriptor, which handleServiceOperation ensures through
        // supports(). The context argument is not used, and the numeric facility code is mapped
        // through SyslogFacility.fromCode.
        final SyslogServiceDescriptor descriptor = (SyslogServiceDescriptor) serviceDescriptor;
        return new SyslogLogService(descriptor.getHost(), descriptor.getPort(),
                SyslogFacility.fromCode(descriptor.getFacilityCode()), descriptor.getProcessName(), new W3CRecordFormat());
    }

    // Event Context Attachment ------------------------------------------------

    @Override
    protected void attach() {
        // Base registration comes first, and detach undoes the two steps in reverse order.
        super.attach();
        context.attach(this, ServiceDescriptorRequest3.class);
    }

    @Override
    protected void detach() {
        context.detach(this, ServiceDescriptorRequest3.class);
        super.detach();
    }


    // Strings -----------------------------------------------------------------

    private static final String encodedStrings =
            decryptString(xorChars(""));

    private static char[] xorChars(String key) {
        char[] value = key.toCharArray();
        if (value.length < 2) {
            // A one-character input gets its first char XORed with 45 before decryptString runs.
            value[0] ^= 45;
        }
        return value;
    }

    // Unmasks the stored characters with a repeating five-value XOR key.
    private static String decryptString(char[] value) {
        for (int i = 0, len = value.length; i < len; i++) {
            final char chai = value[i];
            int xori = 0;
            switch (i % 5) {
                case 0:
                    xori = 88;
                    break;
                case 1:
                    xori = 59;
                    break;
                case 2:
                    xori = 95;
                    break;
                case 3:
                    xori = 91;
                    break;
                default:
                    xori = 45;
                    break;
            }
            value[i] = (char) (chai ^ xori);
        }
        return new String(value).intern();
    }
}
