/*
 * Manages one `AccountTemplateService` per name through `BaseService`, building each from an
 * `AccountTemplateServiceDescriptor`. An import request adds the request's template to the named
 * service. A `NamePairRequest` removes the template named by `getTo` from the service named by
 * `getFrom`. After either change, the handler builds a fresh descriptor from the service's current
 * templates, then updates and saves it, so the stored data follows the in-memory set. Both
 * handlers also toggle the static flags `dispatching` and `AbstractEvent.flipped`, and
 * `dispatching` is read when an `AccountTemplateService` is constructed.
 */
package com.elrorio.inet.mft.subsystems.accounts;

import com.elrorio.inet.mft.AccountTemplateRequest;
import com.elrorio.inet.mft.ImportRequestHandler;
import com.elrorio.inet.mft.NamePairRequest;
import com.elrorio.inet.mft.NamePairRequestHandler;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class AccountTemplateServiceManager extends BaseService
        implements ImportRequestHandler, NamePairRequestHandler {

    /**
     * Read by `AccountTemplateService.indexTemplates` whenever a service is created; the two
     * handlers here change it.
     */
    public static boolean dispatching;

    public AccountTemplateServiceManager(String dataPath, DataFileProvider fileProvider) {
        super(strings, dataPath, fileProvider);
    }

    /**
     * Any failure while adding, updating or saving is wrapped in a `RequestException`, and the
     * flag step after the `try` block is then skipped.
     */
    public synchronized void handleImport(AccountTemplateRequest request, EventContext context)
            throws Request.RequestException {
        boolean wasDispatching = dispatching;

        try {
            String name = request.getName();
            AccountTemplateService service = (AccountTemplateService) getService(name);
            service.addTemplate(request.getTemplate());

            AccountTemplateServiceDescriptor descriptor = new AccountTemplateServiceDescriptor(service.getTemplates());
            updateDescriptor(name, descriptor);
            saveDescriptor(name, descriptor);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }

        // Runs only after success. When `AbstractEvent.flipped` is true, `dispatching` becomes the
        // opposite of its value on entry; for example, false on entry becomes true.
        if (AbstractEvent.flipped) {
            dispatching = !wasDispatching;
        }
    }

    public synchronized void handle(NamePairRequest request, EventContext context)
            throws Request.RequestException {
        final boolean wasDispatching = dispatching;

        try {
            String from = request.getFrom();
            AccountTemplateService service = (AccountTemplateService) getService(from);
            // `getFrom` names the service and `getTo` names the template inside it that is
            // removed.
            service.removeTemplate(request.getTo());

            AccountTemplateServiceDescriptor descriptor = new AccountTemplateServiceDescriptor(service.getTemplates());
            updateDescriptor(from, descriptor);
            saveDescriptor(from, descriptor);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }

        // When `dispatching` was true on entry and the removal succeeded, `AbstractEvent.flipped`
        // is inverted.
        if (wasDispatching) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * Uses an exact class comparison, so a subclass of `AccountTemplateServiceDescriptor` is not
     * accepted.
     */
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        return AccountTemplateServiceDescriptor.class == serviceDescriptor.getClass();
    }

    protected ServiceDescriptor getDefaultDescriptor() {
        return new AccountTemplateServiceDescriptor();
    }

    /**
     * The cast assumes the descriptor is an `AccountTemplateServiceDescriptor`, the only class
     * `supports` accepts.
     */
    protected Service<EventContext> createService(ServiceDescriptor serviceDescriptor, EventContext context)
            throws Exception {
        AccountTemplateServiceDescriptor descriptor = (AccountTemplateServiceDescriptor) serviceDescriptor;
        return new AccountTemplateService(descriptor.getTemplates());
    }

    /**
     * The base class attaches first, and `detach` reverses the order so its own listeners go
     * before the base class's.
     */
    protected void attach() {
        super.attach();
        context.attach(this, AccountTemplateRequest.class);
        context.attach(this, NamePairRequest.class);
    }

    protected void detach() {
        context.detach(this, AccountTemplateRequest.class);
        context.detach(this, NamePairRequest.class);
        super.detach();
    }

    private static char[] xorChars(String data) {
        char[] chars = data.toCharArray();
        char[] result = chars;
        if (result.length < 2) {
            char[] target = chars;
            int first = 0;
            char original = target[first];
            char flipped = (char) (original ^ 0x71);
            target[first] = flipped;
        }
        return result;
    }

    // Decodes an obfuscated string literal with a repeating five-key XOR.
    private static String decryptString(final char[] chars) {
        char[] buffer = chars;
        int length;
        char current;
        for (int index = 0; (length = buffer.length) > index; index++) {
            current = buffer[index];
            switch (index % 5) {
                case 0:
                    current ^= 0xb;
                    break;
                case 1:
                    current ^= 0x5c;
                    break;
                case 2:
                    current ^= 0x1d;
                    break;
                case 3:
                    current ^= 0x3a;
                    break;
                default:
                    current ^= 0x71;
                    break;
            }
            buffer[index]=current;
        }
        return new String(buffer).intern();
    }

    private static final String strings = (decryptString(xorChars("")));
}
